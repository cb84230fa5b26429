package com.bradato.sdk.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to provide information that is specific to a configuration properties file.
 * This annotation should be applied to the component class. 
 *
 */
@Retention(value= RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public @interface ConfigurationOptionInfo {
  
  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain advanced options.
   */
  public static final String ADVANCED = "Advanced";
      
  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable endpoint options. e.g., connectors and operators that require a uri. 
   */
  public static final String ENDPOINTS = "Endpoints";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable field mapping options for incoming fields from scanners, feeders, etc.
   */
  public static final String FIELD_MAPPINGS = "Field Mappings";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable options for message publishers.
   */
  public static final String MESSAGE_PUBLISHER = "Message Publisher";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable scanner-related options.
   */
  public static final String SCANNER = "Scanner";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain platform component options.
   */
  public static final String PLATFORM_COMPONENT = "Platform Component";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable security-related options.
   */
  public static final String SECURITY = "Security";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain configurable options related to incremental processing.
   */
  public static final String INCREMENTAL = "Incremental";

  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping that should contain all other configurable options that do not match any of the other predefined groups.
   */
  public static final String OTHER = "Other";
  
  /**
   * Indicates a {@link ConfigurationOptionInfo#groups()} grouping whose configuration options are omitted from UI representations.
   */
  public static final String HIDDEN = "Hidden";

  /**
   * Component group names usable with {@link #componentGroups()}.
   */
  public static final String COMPONENT_GROUP_MISCELLANEOUS = "MISCELLANEOUS";
  /**
   * Values for componentGroups(), which accepts any string, so these are conveniences only.
   * Components are grouped by the string value, not by the constant name.
   */
  public static final String COMPONENT_GROUP_FILE = "FILE";
  public static final String COMPONENT_GROUP_XML = "XML";
  public static final String COMPONENT_GROUP_ROUTER = "ROUTER";
  public static final String COMPONENT_GROUP_HTML = "HTML";
  public static final String COMPONENT_GROUP_SYSTEM = "SYSTEM";
  public static final String COMPONENT_GROUP_DEPRECATED = "DEPRECATED";
  public static final String COMPONENT_GROUP_LINGUISTICS = "LINGUISTICS";
  public static final String COMPONENT_GROUP_ABSTRACT = "ABSTRACT";
  public static final String COMPONENT_GROUP_GEO = "GEO";
  /**
   * The value is "STRINGS", not the constant's name, so changing it would put components in a
   * different group.
   */
  public static final String COMPONENT_GROUP_STRING_MANIPULATION = "STRINGS";
  public static final String COMPONENT_GROUP_IO = "IO";
  public static final String COMPONENT_GROUP_MULTINODE = "MULTINODE";
  /**
   * This value contains a hyphen, unlike the other group values.
   */
  public static final String COMPONENT_GROUP_CLIENT_ENDPOINT = "CLIENT-ENDPOINT";
  public static final String COMPONENT_GROUP_ENGINE = "ENGINE";
  /**
   * Distinct from SECURITY ("Security"), which names a property category for groups(). The two
   * strings differ in case and are not interchangeable.
   */
  public static final String COMPONENT_GROUP_SECURITY = "SECURITY";
    
  /**
   * Allows you to give an alternate name for the component type that will be displayed in the platform UI. */
  public String displayName() default "";
  
  /** Human readable description of the component. */
  public String description() default "";
  
  /**
   * Replaced with the {@linkplain #groups()} property.
   */
  @Deprecated
  public String suggestedWorkflow() default "";
  
  /** 
   * Allows you to give this component group memberships that are used for display and filtering purposes.
   * 
   * Some convenient group names can be found in {@link ConfigurationOptionInfo}, but any group name may be given
   */
  public String[] componentGroups() default {};

  /**
   * Sets an array of {@linkplain ConfigurationOptionInfo.Group} descriptors that configure the categorization of
   * the component's properties by name.
   *
   * This example will put the listed properties into a Scanner->Incremental category:
   * <pre>
   * {@code
   *  @ConfigurationOptionInfo(
   *      groups = {
   *          @ConfigurationOptionInfo.Group(path = {
   *              ConfigurationOptionInfo.SCANNER,
   *              ConfigurationOptionInfo.INCREMENTAL
   *          }, propertyNames = {"incremental", "afterScanInstructions"})
   *      }
   *  )
   *  }
   * </pre>
   *
   */
  public Group[] groups();

  public static @interface Group {
    /**
     * The category as a group/subgroup path of the hierarchy.
     */
    String[] path();

    /**
     * Optionally, the names of configuration properties to fit into this category.
     */
    String[] propertyNames() default {};
  }

}
