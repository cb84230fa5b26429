package com.bradato.sdk.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to provide default property values, short option names, and attach arbitrary data for GUI components on
 * configurable properties.
 *
 */
@Retention(value= RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD, ElementType.TYPE})
@Inherited
public @interface ConfigurationOption {
  /**
   * Form entry class names that can be used with {@link #formEntryClass()}.
   */
  String STRING_LIST = "com.bradato.gwt.model.form.client.entries.StringListEntry";
  // Names are plain strings rather than Class literals, so this annotation compiles without the
  // form entry classes present, but a misspelled name is not caught by the compiler. Assign one to
  // formEntryClass(); its empty default names no entry class.
  String STRING_TO_STRING_MAP = "com.bradato.gwt.model.form.client.entries.String2StringMapEntry";
  String SPRING_BEAN = "com.bradato.gwt.model.form.client.entries.SpringBeanNameEntry";
  String PASSWORD = "com.bradato.gwt.model.form.client.entries.PasswordEntry";
  String TEXT_AREA = "com.bradato.gwt.model.form.client.entries.MultilineStringEntry";
  String HTTPS = "com.bradato.gwt.model.form.client.entries.EnableHttpsEntry";

  // These are compile-time constants, so they can be used as elements of switchValue() inside an
  // annotation. switchValue() is ordered, and labels() holds the strings shown to the user for the
  // switch control.
  String TRUE_SWITCH_VALUE = "true";
  String FALSE_SWITCH_VALUE = "false";

  /**
   * Specifies the short option name for this property when launching a component from the command line.
   */
  public String shortOpt() default "";

  /**
   * Specifies the long option name for this property when launching a component from the command line.
   */
  public String longOpt() default "";

  /**
   * Use the given message property to display the description of this property on the command line when
   * the option is selected.
   */
  public String messageProp() default "";

  /**
   * Whether a default value should be added for this option. Default is true.
   */
  public boolean addDefaultValue() default true;

  /**
   * Whether this option is hidden from GUIs. Default is false.
   * If this configuration option is hidden, it should also be set to {@link OptionLevel#Advanced}
   */
  public boolean hidden() default false;

  /**
   * Allows you to give a textual description of the configuration property.
   */
  public String description() default "";
  
  /**
   * @deprecated Use {@link ConfigurationOption#optionLevel()} instead, specifying
   *             either {@link OptionLevel#Required} or {@link OptionLevel#Basic}
   */
  @Deprecated
  public boolean required() default false;
  
  /** Whether this component property is required. */
  public OptionLevel optionLevel() default OptionLevel.Advanced;
  
  /** Human readable description. */
  public String help() default "";
  
  /** Human friendly name for this option. */
  public String displayName() default "";
  
  /** Optional name of the form entry class that supports this option. */
  public String formEntryClass() default "";
  
  /** Optional array of ordered String values for a switch control */
  public String[] switchValue() default {};

  /** Optional array of strings displayed to the user for a switch control */
  public String[] labels() default {};

  /**
   * Level at which a configuration item is deemed required for complete operability of the component.
   */
  public static enum OptionLevel {
    /**
     * Required configuration properties.
     */
    Required,
    
    /**
     * Basic configuration properties that are commonly configured by users.
     */
    Basic,
    
    /**
     * Advanced configuration properties that may be left with default or omitted configuration or are less commonly
     * configured.
     */
    Advanced
  }
}
