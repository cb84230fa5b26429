package com.bradato.util;

import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.token.Token;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.sdk.token.TokenIterator;
import com.bradato.sdk.token.TokenList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Utility methods to operate on {@link TokenList}s in various ways.
 * 
 *
 */
public final class TokenUtils {

  /**
   * Filter the tokens based on the locale annotations found in the list.
   * See {@link TokenList} for more information.
   * 
   * @param value The value to filter
   * @param locale The desired locale
   * @return A TokenList containing all of the tokens with a locale that matches the given one.  The default locale is the
   *         locale of the given value.
   */
  public static TokenList filterTokens(final IngestFieldValue value, final Locale locale) {
    TokenList out = new TokenList();
    
    // A value with no token list yields an empty list rather than failing.
    if (value.getTokenList() != null) {
      String searchLocale = locale != null ? locale.toLanguageTag() : "";
      String defaultLocale = value.getLocale() != null ? value.getLocale().toLanguageTag() : "";
      
      String currentLocale = defaultLocale;
      
      TokenIterator i = value.getTokenList().iterator();
      while (i.hasNext()) {
        Token t = i.next();
        // A locale token sets the locale for the tokens after it; an empty one goes back to the
        // value's own locale.
        if (t.containsAnnotation(TokenAnnotation.LOCALE)) {
          // we hit a locale token, set the currentLocale if needed
          currentLocale = t.length() != 0 ? t.getText() : defaultLocale;
        } else {
          // not a locale token, see if it matches the locale we are looking for
          if (currentLocale.equals(searchLocale)) {
            // we found a token, add it and carry on
            out.add(t.clone(), i.getPositionIncrement());
          }
        }
      }
    }
    
    return out;
  }
  
  /**
   * Extracts a list of all text from all the scopes in the passed in IngestFieldValue
   * that have a name matching the passed in scopeName.
   * 
   * The scopes are looked up in the token list associated with the field value; if there
   * is no token list, an empty list is returned.
   * 
   * @param scopeName The scope name to look for.
   * @param value the IngestFieldValue to look in.
   * @return A list of the text from scopes of type /name/.
   */
  public static List <String> extractScopes(String scopeName, IngestFieldValue value) {
    TokenList tokens = value.getTokenList();
    if (tokens != null) {
      return extractScopes(scopeName, tokens, value.stringValue());
    }
    return new ArrayList <String> ();
  }

  /**
   * Extracts a list of all text from all the scopes in the passed in TokenList
   * that have a name matching the passed in scopeName.
   * 
   * @param scopeName The scope name to look for.
   * @param tokens The TokenList to look in.
   * @param text the text out of which the tokens were created.
   * @return A list of the text from scopes of type /name/.
   */
  public static List <String> extractScopes(String scopeName, TokenList tokens, String text) {
    List <Token> stack = new ArrayList <Token> ();
    List <String> result = new ArrayList <String> ();
    Iterator iterator = tokens.iterator();
    while (iterator.hasNext()) {
      Token token = (Token) iterator.next();
      // Scopes are matched by name as a stack, so nested scopes of the same name close innermost
      // first; an end tag with no open start is ignored.
      if (token.isScopeStart() && token.getText().equals(scopeName)) {
        stack.add(token);
      }
      if (token.isScopeEnd() && token.getText().equals(scopeName)) {
        if (stack.size() != 0) {
          Token startScope = stack.get(stack.size() - 1);
          stack.remove(stack.size() - 1);
          // Offsets are read from the original text, so the substring covers the start token's
          // start through the end token's end.
          result.add(text.substring(startScope.getStartOffset(), token.getEndOffset()));
        }
      }
    }
    return result;
  }

  public static final class PositionBuffer implements Consumer<Token> {
    private int startOffset = Integer.MAX_VALUE;
    private int endOffset = 0;
    /**
     * Starts from a shared zero-length array, so the first add always allocates a fresh array and
     * the shared one is never written to.
     */
    private TokenBuffer[] tokens = INIT_TOKENS;
    private int offset = 0;
    private int size = 0;
    private int span = 1;

    public void ensureCapacity(int capacity) {
      if (tokens.length < capacity) {
        int oldCapacity = tokens.length;
        // Grows to at least double plus one, so a zero-length array still grows; slots are filled
        // with new TokenBuffer objects that are reused after clear.
        tokens = Arrays.copyOf(tokens, Math.max(capacity, (oldCapacity * 2) + 1));
        for (int i = oldCapacity; i < tokens.length; i++) {
          tokens[i] = new TokenBuffer();
        }
      }
    }

    public boolean tryAdvance(Consumer<TokenBuffer> consumer) {
      if (this.offset < this.size) {
        consumer.accept(this.tokens[this.offset]);
        // The slot keeps its TokenBuffer for reuse, but the token reference is dropped once
        // consumed.
        tokens[offset].token = null;
        this.offset++;
        return true;
      }
      else {
        return false;
      }
    }

    public int startOffset() {
      return this.startOffset;
    }

    public int endOffset() {
      return this.endOffset;
    }

    /**
     * Clears the token buffer
     */
    public void clear() {
      // Only unconsumed slots still hold tokens; slots before offset were already nulled by
      // tryAdvance.
      while (this.offset < this.size) {
        this.tokens[offset].token = null;
        this.offset++;
      }
      this.span = 1;
      this.size = 0;
      this.offset = 0;
      this.startOffset = Integer.MAX_VALUE;
      this.endOffset = 0;
    }

    public void add(Token token) {
      accept(token);
    }

    @Override
    public void accept(Token token) {
      if (token != null) {
        ensureCapacity(size + 1);
        TokenBuffer t = tokens[size];
        t.token = token;
        t.increment = 0;
        t.span = 1;
        t.startOffset = token.getStartOffset();
        // An end before the start is clamped, so a token has zero width or more.
        t.endOffset = Math.max(t.startOffset, token.getEndOffset());
        size++;
        // Zero-width tokens, such as positional markers, do not widen the buffer's overall range.
        if (t.startOffset != t.endOffset) {
          startOffset = Math.min(this.startOffset, t.startOffset);
          endOffset = Math.max(this.endOffset, t.endOffset);
        }
      }
    }

    public PositionBuffer postProcess(int increment) {
      // When no token has width, sorting and positions are skipped and every token stays at
      // position 0 with span 1.
      if (startOffset < endOffset) {
        /* normalize positional tokens */
        for (int i=0; i<size; i++) {
          TokenBuffer t = tokens[i];
          // Zero-width tokens are stretched over the whole range, so they align with the first
          // position and cover every later one.
          if (t.startOffset == t.endOffset) {
            t.startOffset = startOffset;
            t.endOffset = endOffset;
          }
        }
        /* setup positions */
        Arrays.sort(tokens, 0, size);
        int position = 0;
        int lastStart = startOffset;
        for (int i=0; i<size; i++) {
          // Each new start offset opens a new position. For example, starts 0, 0, 4, 9 give
          // positions 0, 0, 1, 2 and a buffer span of 3.
          if (tokens[i].startOffset != lastStart) {
            tokens[i].increment = 1;
            lastStart = tokens[i].startOffset;
            position++;
          }
          tokens[i].position = position;
        }
        this.span = position + 1;
        /* calculate spans */
        if (this.span != 1) {
          for (int i=0; i<size; i++) {
            TokenBuffer t = tokens[i];
            for (int j=i+1; j<size; j++) {
              TokenBuffer t1 = tokens[j];
              // Span counts the later positions that begin before this token ends. For example, a
              // token covering 0 to 9 with later starts at 4 and 9 gets span 2.
              if (t1.startOffset >= t.endOffset) {
                break;
              }
              t.span += t1.increment;
            }
          }
        }
      }
      // Needs at least one added token; on an empty buffer this indexes a zero-length array and
      // throws.
      tokens[0].increment = increment;
      return this;
    }

    public Phrase toPhrase(int offsetBase) {
      return postProcess(0).toPhrase(offsetBase, 0, 0, span);
    }
    
    /**
     * Builds every path of tokens that exactly fills span positions from startPosition; returns
     * null when no path fits.
     */
    private Phrase toPhrase(int offsetBase, int index, int startPosition, int span) {
      // move to appropriate position
      for (; index<size && tokens[index].position < startPosition; index++);
      // construct the phrase
      Phrase next = null;
      PhraseOr or = null;
      // Tokens sharing a position and a span are grouped as alternatives under one PhraseOr.
      while (index<size && tokens[index].position == startPosition) {
        TokenBuffer t = tokens[index];
        int count = 1;
        // Matching spans are adjacent only if the sort puts them together, which holds because
        // equal starts are ordered by length.
        for (int i=index+1; i<size && tokens[i].position == startPosition && tokens[i].span == t.span; i++) {
          count++;
        }
        Phrase suffix = null;
        // A zero suffix span means this token reaches the end of the requested range.
        int suffixSpan = span - t.span;
        if (suffixSpan != 0) {
          // Skips alternatives whose remaining positions cannot be filled, for example a token
          // ending where no later token starts.
          if ((suffix = toPhrase(offsetBase, index+count, startPosition + t.span, suffixSpan)) == null) {
            index += count;
            continue; // no suffix could be built, so don't build the term
          }
        }
        if (next != null) {
          if (or == null) {
            or = new PhraseOr();
          }
          or.addTerm(next);
        }
        if (count != 1) {
          PhraseOr stack = new PhraseOr();
          stack.addTerm(t.toPhrase(offsetBase));
          for (int i=1; i<count; i++) {
            stack.addTerm(tokens[index+i].toPhrase(offsetBase));
          }
          next = addSuffix(stack, suffix);
        } else {
          next = addSuffix(t.toPhrase(offsetBase), suffix);
        }
        index += count;
      }
      if (or != null) {
        or.addTerm(next);
        return or;
      } else {
        return next;
      }
    }
  }

  /**
   * Joins a term with what follows into an exact phrase, flattening a nested exact phrase so the
   * terms stay in one sequence.
   */
  private static Phrase addSuffix(Phrase term, Phrase suffix) {
    if (suffix != null) {
      PhraseNear phrase = PhraseNear.phrase();
      phrase.addTerm(term);
      if (suffix instanceof PhraseNear) {
        PhraseNear p = (PhraseNear)suffix;
        if (p.isExactPhrase()) {
          phrase.addTerms(p.getTerms());
        } else {
          phrase.addTerm(p);
        }
      } else {
        phrase.addTerm(suffix);
      }
      return phrase;
    } else {
      return term;
    }
  }

  public static final class TokenBuffer implements Comparable<TokenBuffer> {
    private Token token;

    private int increment;
    private int startOffset;
    private int endOffset;
    private int span;
    private int position;

    public Token token() {
      return token;
    }
    public int increment() {
      return increment;
    }
    public int span() {
      return span;
    }
    public int startOffset() {
      return startOffset;
    }
    public int endOffset() {
      return endOffset;
    }

    public Phrase toPhrase(int offsetBase) {
      SearchTerm term = new SearchTerm(token.getText());
      term.setAnnotations(token.getAnnotations());
      term.setStartOffset(offsetBase + startOffset);
      term.setEndOffset(offsetBase + endOffset);
      return term;
    }

    @Override
    public int compareTo(TokenBuffer other) {
      if (startOffset == other.startOffset) {
        // Equal starts sort by end descending, so wider tokens come first and gain spans over
        // narrower ones.
        return Integer.compare(other.endOffset, endOffset);
      } else {
        return Integer.compare(startOffset, other.startOffset);
      }
    }
  }

  private static final TokenBuffer INIT_TOKENS[] = new TokenBuffer[0];

}
