package com.bradato.sdk.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** This annotation is attached to scanners and provides additional specific 
 * information about the operations of the scanner that is used by the
 * Forms Framework or other components that might use the scanner descriptor.  
 *
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD, ElementType.TYPE})
@Inherited
public @interface ScannerInfo {
  
  // ScannerInfo is @Inherited, so a scanner subclass takes its superclass's purpose unless it is
  // annotated itself; purpose() defaults to DataLoading. @Inherited has no effect where the
  // annotation is placed on a method.
  public enum ScannerPurpose {
    /** The scanner is used for general data loading. */
    DataLoading, 
    /** The scanner is for administration purposes. */
    Administration,
    /** The scanner is for loading principals. */
    PrincipalLoading;
  }

  /** Specify that the scanner requires a field mapping feeder to map the fields it produces  */
  boolean requiresFieldMapping() default false;
  
  /** Specifies that the scanner is able to pick up security information from documents it finds. */
  boolean supportsActiveSecurity() default false;
  
  /** Suggested workflow for the scanner. */
  String suggestedWorkflow() default "";
  
  /** Specifies the default feeder class that the scanner recommends for processing the data it produces. */
  Class<?> defaultFeederClass() default Void.class;
  
  /** Specifies the purpose of the scanner. Defaults to {@link ScannerPurpose#DataLoading}. */
  ScannerPurpose purpose() default ScannerPurpose.DataLoading;
  
}
