/*
 * Tests how ProcessingResult groups warnings and failures per document into DocData entries.
 * Exceptions that carry a context and share a document, kind (warning or failure) and error code
 * merge into one entry: each new context is appended to msg behind a ~~ marker, and formatError
 * renders the error's text followed by the contexts joined with commas. An exception built without
 * a context keeps its own entry with its message as msg. Entries are read back by index in the
 * order their groups were first reported.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.IndexEngineError;
import com.bradato.sdk.error.SchemaError;
import com.bradato.sdk.ingest.IngestDocument;

import org.junit.Test;

public class ProcessingResultTest {
  
  
  @Test
  public void testDeduplicateContext1() {
    ProcessingResult result = new ProcessingResult();

    IngestDocument doc1 = new IngestDocument("1");

    // A checked and a runtime exception with the same context and error collapse into a single
    // ~~context.
    result.warn(doc1, new BradatoException("context", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    result.warn(doc1, new BradatoRuntimeException("context", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    
    assertEquals("~~context", result.getDocData().get(0).msg);
  }
  
  
  @Test
  public void testDeduplicateContext2() {
    ProcessingResult result = new ProcessingResult();

    IngestDocument doc1 = new IngestDocument("1");

    result.warn(doc1, new BradatoException("context", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    result.warn(doc1, new BradatoRuntimeException("middle", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    result.warn(doc1, new BradatoRuntimeException("context", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    // Contexts keep first-seen order and repeats are dropped; con is kept even though it is a
    // prefix of context.
    result.warn(doc1, new BradatoRuntimeException("con", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    
    assertEquals("~~context~~middle~~con", result.getDocData().get(0).msg);
  }
  

  @Test
  public void testErrorContext() {
    ProcessingResult result = new ProcessingResult();

    IngestDocument doc1 = new IngestDocument("1");
    IngestDocument doc2 = new IngestDocument("2");

    // doc1 will have four warnings and two failures.
    // doc2 will have one warning.
    
    result.warn(doc1, new BradatoException("context", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    result.warn(doc1, new BradatoRuntimeException("runtime", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    // With no context this warning gets its own entry, whose msg is its message, even though its
    // error code matches the first two.
    result.warn(doc1, new BradatoException(SchemaError.ILLEGAL_FIELD_VALUE_ERROR, "Use this instead"));
    // A different error code starts a separate entry, rendered with that code's own text.
    result.warn(doc1, new BradatoRuntimeException("other", IndexEngineError.SINGLE_VALUE_ERROR, null, "Something"));
    
    // Failures are grouped apart from the same document's warnings, giving entry 3.
    result.fail(doc1, new BradatoException("fail1", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    result.fail(doc1, new BradatoException("fail2", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));

    result.warn(doc2, new BradatoException("doc2", SchemaError.ILLEGAL_FIELD_VALUE_ERROR, null, "Something"));
    
    for(ProcessingResult.DocData docData: result.getDocData()) {
      System.err.println("DOC DATA: " + docData);
    }
    
    // Five entries: three warning groups and one failure group for doc1, plus one warning group
    // for doc2.
    assertEquals(5, result.getDocData().size());
    
    // check the warnings from doc 1.
    assertEquals("~~context~~runtime", result.getDocData().get(0).msg);
    // formatError drops the ~~ markers and lists the contexts, separated by a comma and a space,
    // after the error text.
    assertEquals("Illegal value for fields: context, runtime", result.getDocData().get(0).formatError());
    assertEquals("Use this instead", result.getDocData().get(1).msg);
    assertEquals("Use this instead", result.getDocData().get(1).formatError());
    assertEquals("~~other", result.getDocData().get(2).msg);
    assertEquals("Received multiple values for single value fields: other", result.getDocData().get(2).formatError());
    
    
    // check the failures from doc 1
    assertEquals("~~fail1~~fail2", result.getDocData().get(3).msg);
    assertEquals("Illegal value for fields: fail1, fail2", result.getDocData().get(3).formatError());
    
    // check the warning from doc 2
    assertEquals("~~doc2", result.getDocData().get(4).msg);
    assertEquals("Illegal value for fields: doc2", result.getDocData().get(4).formatError());
    
  }
}
