package com.bradato.sdk.search.relevancy;

import java.io.Serializable;

abstract class AbstractBoost implements Cloneable, Serializable
{
    /**
     * Appends a textual form of this boost, labelled with the given type, to the buffer.
     */
    public abstract void toString(String type, StringBuilder buffer);

    @Override
    public AbstractBoost clone()
    {
        // This cannot fail because the class is Cloneable. The checked exception is wrapped so
        // subclasses get an unchecked clone.
        try {
            return (AbstractBoost)super.clone();
        } catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
