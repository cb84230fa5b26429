package com.bradato.sdk.server.component.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for {@link com.bradato.sdk.server.component.ingest.MultiOutputDocumentTransformer} implementations
 * describing their multi-output mode.
 *
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiOutputDocumentTransformerMode {
  /**
   * Indicates whether the operator runs in incremental mode. Default is true.
   */
  boolean incremental() default true;
}
