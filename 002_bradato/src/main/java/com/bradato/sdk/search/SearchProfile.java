package com.bradato.sdk.search;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Java model for search profile configuration.
 */
public class SearchProfile implements Comparable<SearchProfile>, Cloneable, Serializable {

  /**
   * Stays null only with the no-arg constructor, because setName turns null into "". compareTo
   * dereferences name, so comparing needs a name.
   */
  private String name;
  private Date lastModified = null;
  private Date lastCompiled = null;
  private Date lastPublished = null;
  private boolean compiled = false;
  private boolean published = false;

  /**
   * Constructor.
   */
  public SearchProfile() {
    super();
  }

  /**
   * Constructor.
   *
   * @param name the name of the search profile.
   */
  public SearchProfile(String name) {
    super();
    setName(name);
  }

  /**
   * Returns the name of the search profile.
   *
   * @return the name, or null if it was never assigned.
   */
  public String getName() {
    return name;
  }

  /**
   * Assigns the name of the search profile. If value is null it is converted to an empty string. Validity of characters and length is not enforced.
   *
   * @param value the name of the search profile.
   */
  public void setName(String value) {
    // Storing "" instead of null keeps compareTo from failing on this side.
    name = value != null ? value : "";
  }

  /**
   * Returns the date this search profile was last modified.
   *
   * @return null if not tracked.
   */
  public Date getLastModified() {
    return lastModified;
  }

  /**
   * Sets last modified date.
   *
   * @param value null if not tracked.
   */
  public void setLastModified(Date value) {
    this.lastModified = value;
  }

  /**
   * Returns the date this search profile was last compiled.
   *
   * @return null if not tracked.
   */
  public Date getLastCompiled() {
    return lastCompiled;
  }

  /**
   * Sets last compiled date.
   *
   * @param value null if not tracked.
   */
  public void setLastCompiled(Date value) {
    this.lastCompiled = value;
  }

  /**
   * Returns the date this search profile was last published.
   *
   * @return null if not tracked.
   */
  public Date getLastPublished() {
    return lastPublished;
  }

  /**
   * Sets last published date.
   *
   * @param value null if not tracked.
   */
  public void setLastPublished(Date value) {
    this.lastPublished = value;
  }

  /**
   * Indicates whether the search profile is currently compiled.
   *
   * @return true if compiled. Default is false.
   */
  public boolean isCompiled() {
    return compiled;
  }

  /**
   * Overwrites the compiled flag - try to never call this unless you know what you are doing...
   *
   * @param value true or false.
   */
  public void setCompiled(boolean value) {
    this.compiled = value;
  }

  /**
   * Indicates whether the search profile is currently published
   *
   * @return true if published. Default is false.
   */
  public boolean isPublished() {
    return published;
  }

  /**
   * Overwrites the published flag - try to never call this unless you know what you are doing...
   *
   * @param value true or false.
   */
  public void setPublished(boolean value) {
    this.published = value;
  }


  @Override
  public int hashCode() {
    // Hashes only the name. This stays consistent with equals, because equal profiles always have
    // equal names. A null name hashes to 0.
    return Objects.hashCode(name);
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof SearchProfile) {
      SearchProfile o = (SearchProfile) other;
      return Objects.equals(name, o.name)
          && compiled == o.compiled && published == o.published
          && Objects.equals(lastModified, o.lastModified)
          && Objects.equals(lastCompiled, o.lastCompiled)
          && Objects.equals(lastPublished, o.lastPublished);
    } else {
      return false;
    }
  }

  @Override
  public SearchProfile clone() {
    try {
      SearchProfile clone = (SearchProfile) super.clone();
      // Dates are mutable, so each one is copied to keep the clone independent. Null stays null.
      clone.lastModified = this.lastModified != null ? (Date) this.lastModified.clone() : null;
      clone.lastCompiled = this.lastCompiled != null ? (Date) this.lastCompiled.clone() : null;
      clone.lastPublished = this.lastPublished != null ? (Date) this.lastPublished.clone() : null;
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public int compareTo(SearchProfile other) {
    // Orders by name alone, case-sensitively. Profiles with the same name compare as 0 even when
    // equals says they differ in flags or dates.
    return this.name.compareTo(other.name);
  }
}
