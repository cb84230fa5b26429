package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * A request that a client sends to a component as CGI parameters (the text of a URL's query).
 * A parameter may repeat; the single-value getters read its first value.
 */
public class CgiRequest extends AbstractPlatformMessage {
  private static final long serialVersionUID = 1L;

  private LinkedHashMap<String, String[]> cgiParameters = new LinkedHashMap<String, String[]>();

  public CgiRequest(UUID clientId) {
    super(clientId);
  }

  /**
   * Adds the parameters of a query string such as "q=foo&amp;hits=10", each name and value
   * decoded with the given encoding.
   */
  public void setCgiParameters(String query, String encoding) throws UnsupportedEncodingException {
    // Parameters accumulate across calls. A name seen again gets its value appended, in order of
    // arrival.
    for (String pair : query.split("&")) {
      // Empty pairs are skipped, such as those from "a=1&&b=2" or a trailing '&'.
      if (pair.isEmpty())
        continue;
      // Only the first '=' splits the pair, so "a=b=c" gives name "a" and value "b=c". A pair with
      // no '=' gets an empty value.
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
      String[] values = cgiParameters.get(name);
      // A new array is built each time rather than written to in place; the shallow clone below
      // relies on this.
      values = values == null ? new String[1] : Arrays.copyOf(values, values.length + 1);
      values[values.length - 1] = value;
      cgiParameters.put(name, values);
    }
  }

  /** The first value of the parameter, or null when it is absent. */
  public String getCgiParameter(String name) {
    String[] values = cgiParameters.get(name);
    return values == null ? null : values[0];
  }

  public String getCgiParameter(String name, String defaultValue) {
    return ObjectUtils.toStringValue(getCgiParameter(name), defaultValue);
  }

  public int getCgiParameter(String name, int defaultValue) {
    return ObjectUtils.toIntValue(getCgiParameter(name), defaultValue);
  }

  public double getCgiParameter(String name, double defaultValue) {
    return ObjectUtils.toDoubleValue(getCgiParameter(name), defaultValue);
  }

  @Override
  @SuppressWarnings("unchecked")
  public CgiRequest clone() {
    CgiRequest clone = (CgiRequest) super.clone();
    // the arrays are replaced, never written to, when a parameter is added, so they can be shared
    clone.cgiParameters = (LinkedHashMap<String, String[]>) cgiParameters.clone();
    return clone;
  }
}
