/*
 * A facet bucket keyed by a schema field name, with a document count from the superclass and its
 * own count of values. The field name is stored as the bucket value and read back through its
 * display text. Its filter matches documents that list that field.
 */
package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("schemaField")
public class SchemaFieldBucket extends FacetBucket {

    private long values;
    
    @SuppressWarnings("unused")
    private SchemaFieldBucket() {
        super();
        this.values = 0;
    }

    public SchemaFieldBucket(String field, long count) {
        // The value count defaults to the document count; for example, ("title", 12) gives count
        // 12 and value count 12.
        this(field, count, count);
    }

    public SchemaFieldBucket(String field, long count, long valueCount) {
        super(field, count);
        this.values = valueCount; 
    }

    public String getField() {
        // The field is read through getDisplayValue, so it reflects how the superclass renders the
        // stored value.
        return this.getDisplayValue();
    }
    
    public void setField(String value) {
        this.setValue(value);
    }
    
    @Override
    public Query getQueryFilter(String field) {
        // Matches documents containing this bucket's field, regardless of the given field
        return new PhraseQuery(".fields", this.stringValue());
    }
    
    public long getValueCount() {
        return this.values;
    }
    
    public void setValueCount(long value) {
        this.values = value;
    }
    
    @Override
    public String toString() {
        // Renders the field, document count and value count as one JSON-like line, e.g. { "field"
        // : "title", "count" : 12, "values" : 30 }.
        return String.format("{ \"field\" : \"%s\", \"count\" : %d, \"values\" : %d }", this.stringValue(), this.count, this.values);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if ((other instanceof SchemaFieldBucket)  && super.equals(other)) {
            SchemaFieldBucket bucket = (SchemaFieldBucket) other;
            // Equal buckets must also agree on value count. Leaving that count out of hashCode
            // stays consistent, because equal buckets still share the superclass hash.
            return this.values == bucket.values;
        }
        return false;
    }
}
