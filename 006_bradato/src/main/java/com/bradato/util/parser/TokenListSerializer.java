package com.bradato.util.parser;

/**
 * @deprecated Use the interface in the sdk package directly rather than this deprecated version.
 */
@Deprecated
public interface TokenListSerializer extends com.bradato.sdk.token.TokenListSerializer {

}
