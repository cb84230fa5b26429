package com.bradato.sdk.search;

import java.io.Serializable;
import java.util.Objects;

/**
 * Content placed beside the results of a search (a banner, a promoted link), named for where it
 * goes on the page: a link with its image and text, or ready markup.
 */
public class QueryPlacement implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All fields are Strings, so a placement holds nothing mutable but itself.
     */
    private String name;
    private String linkUrl;
    private String imageUrl;
    private String linkText;
    private String markup;

    /**
     * @param name where the placement goes, e.g. "top"
     */
    public QueryPlacement(String name) {
        // The name has no setter; the other fields stay null until set.
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String value) {
        linkUrl = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String value) {
        imageUrl = value;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String value) {
        linkText = value;
    }

    public String getMarkup() {
        return markup;
    }

    public void setMarkup(String value) {
        markup = value;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, each of which may be null.
        return Objects.hash(name, linkUrl, imageUrl, linkText, markup);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof QueryPlacement) {
            QueryPlacement o = (QueryPlacement) other;
            return Objects.equals(name, o.name) && Objects.equals(linkUrl, o.linkUrl)
                    && Objects.equals(imageUrl, o.imageUrl) && Objects.equals(linkText, o.linkText)
                    && Objects.equals(markup, o.markup);
        }
        return false;
    }

    /**
     * Prints all five fields, the whole markup included.
     */
    @Override
    public String toString() {
        return "QueryPlacement [name=" + name + ", linkUrl=" + linkUrl + ", imageUrl=" + imageUrl
                + ", linkText=" + linkText + ", markup=" + markup + "]";
    }
}
