package com.bradato.util.parser;

import com.bradato.sdk.search.Sort.SortOrder;
import com.bradato.sdk.search.facet.DateFacetRequest;
import com.bradato.sdk.search.facet.DateFacetRequest.DateFacetInterval;
import com.bradato.sdk.search.facet.DateFacetRequest.DateFacetResolution;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FacetRequest.SortBy;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.facet.SchemaFacetRequest;
import com.bradato.sdk.search.facet.ScopeFacetRequest;
import com.bradato.sdk.search.facet.ScopeFacetRequest.CaseMode;
import com.bradato.sdk.search.facet.ShallowMode;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.FieldExpressions;
import com.bradato.sdk.search.fields.LowerCase;
import com.bradato.sdk.search.fields.ScopeVector;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.fields.TitleCase;
import com.bradato.sdk.search.fields.UpperCase;
import com.bradato.sdk.search.query.Queries;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.util.StringParser;
import com.bradato.sdk.util.StringParser.TokenType;
import com.bradato.util.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A facet builder that creates facet requests from simple properties or from a
 * parsed facet string.
 */
@JsonInclude(Include.NON_DEFAULT)
public class FacetRequestFactory {
  /**
   * Describes the options for schema based facets.
   */
  public static enum SchemaFacetFilter {
    STORE,
    FACET,
    INDEX,
    SORT
  }

  /**
   * The name is required by getFacetRequest, and it is also used as the field name when no field
   * is set.
   */
  private String name;
  private FieldExpression field = null;
  private FacetRequestFactory childFacet = null;
  private List<DateFacetRequest.DateFacetInterval> dateIntervals = null;
  /**
   * A non-null value selects a filter facet. It may not be combined with field, ranges or
   * dateIntervals.
   */
  private LinkedHashMap<String, Query> filters = null;
  private ArrayList<FacetRange> ranges = null;
  private ShallowMode sampleMode = FacetRequest.DEFAULT_SAMPLE_MODE;
  /**
   * Default memory cap in bytes: 524288 is 512 × 1024.
   */
  private long maxMemoryUsage = 524288L;
  private ScopeFacetRequest.CaseMode caseMode = null;
  private boolean realTimeFields = false;
  private Set<SchemaFacetFilter> schemaFilter = null;
  private List<String> terms = null;
  private boolean countBuckets = true;
  private boolean countValues = false;
  private Integer maxBuckets = null;
  private Integer minBucketCount = null;
  private Integer distMinBucketCount = null;
  private Integer distMaxBuckets = null;
  private SortBy sortBy = null;
  private SortOrder sortOrder = null;
  private SortOrder secondarySort = null;
  private boolean statistics = false;
  private boolean facetFinder = true;

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the name of the facet. This also doubles as the field name for
   * standard fields.
   *
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the field
   */
  public FieldExpression getField() {
    return field;
  }

  /**
   * Sets the field that the facet is being requested for. If this is not set,
   * then the name is used as the field name.
   *
   * @param value the field expression
   */
  public void setField(FieldExpression value) {
    this.field = value;
  }

  /**
   * @return the sortBy
   */
  public SortBy getSortBy() {
    return sortBy;
  }

  /**
   * @param value the sortBy to set
   */
  public void setSortBy(SortBy value) {
    this.sortBy = value;
  }

  /**
   * @return the dateIntervals
   */
  public List<DateFacetInterval> getDateIntervals() {
    return dateIntervals;
  }

  /**
   * @param value the dateIntervals to set
   */
  public void setDateIntervals(List<DateFacetInterval> value) {
    this.dateIntervals = value;
  }

  /**
   * @return the childFacet
   */
  public FacetRequestFactory getChildFacet() {
    return childFacet;
  }

  /**
   * @param value the childFacet to set
   */
  public void setChildFacet(FacetRequestFactory value) {
    this.childFacet = value;
  }

  /**
   * @return the sortOrder
   */
  public SortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * @param value the sortOrder to set
   */
  public void setSortOrder(SortOrder value) {
    this.sortOrder = value;
  }

  /**
   * @return the secondary sort order
   */
  public SortOrder getSecondarySortOrder() {
    return secondarySort;
  }

  /**
   * @param value the secondary sort order to set
   */
  public void setSecondarySortOrder(SortOrder value) {
    this.secondarySort = value;
  }

  /**
   * @return the maxBuckets
   */
  public Integer getMaxBuckets() {
    return maxBuckets;
  }

  /**
   * @param value the maxBuckets to set
   */
  public void setMaxBuckets(Integer value) {
    this.maxBuckets = value;
  }

  /**
   * @return the distributed maxBuckets
   */
  public Integer getDistributedMaxBuckets() {
    return distMaxBuckets;
  }

  /**
   * @param value the distributed maxBuckets to set
   */
  public void setDistributedMaxBuckets(Integer value) {
    this.distMaxBuckets = value;
  }

  /**
   * @return the minBucketCount
   */
  public Integer getMinBucketCount() {
    return minBucketCount;
  }

  /**
   * @param value the minBucketCount to set
   */
  public void setMinBucketCount(Integer value) {
    this.minBucketCount = value;
  }

  /**
   * @return the distributed minBucketCount
   */
  public Integer getDistributedMinBucketCount() {
    return distMinBucketCount;
  }

  /**
   * @param value the distributed minBucketCount to set
   */
  public void setDistributedMinBucketCount(Integer value) {
    this.distMinBucketCount = value;
  }

  /**
   * @return the statistics
   */
  public boolean isStatistics() {
    return statistics;
  }

  /**
   * @param value the statistics to set
   */
  public void setStatistics(boolean value) {
    this.statistics = value;
  }

  /**
   * @return the facetFinder
   */
  public boolean isFacetFinder() {
    return facetFinder;
  }

  /**
   * @param value the facetFinder to set
   */
  public void setFacetFinder(boolean value) {
    this.facetFinder = value;
  }

  /**
   * @return the sampleMode
   */
  public ShallowMode getSampleMode() {
    return sampleMode;
  }

  /**
   * @param value the sampleMode to set
   */
  public void setSampleMode(ShallowMode value) {
    this.sampleMode = value;
  }

  /**
   * @return the maxMemoryUsage
   */
  public long getMaxMemoryUsage() {
    return maxMemoryUsage;
  }

  /**
   * @param value the maxMemoryUsage to set
   */
  public void setMaxMemoryUsage(long value) {
    this.maxMemoryUsage = value;
  }

  /**
   * @return the schemaFilter
   */
  public Set<SchemaFacetFilter> getSchemaFilter() {
    return schemaFilter;
  }

  /**
   * Sets which schema based filters apply to schema facets. A null or empty set
   * clears the filter.
   *
   * @param value the schemaFilter to set
   */
  public void setSchemaFilter(Set<SchemaFacetFilter> value) {
    // EnumSet.copyOf throws on an empty non-EnumSet collection, so empty input is mapped to null
    // first; null and empty both mean "no filter", and all isXxxFields methods then report true.
    this.schemaFilter = value != null && value.size() != 0 ? EnumSet.copyOf(value) : null;
  }

  @JsonIgnore
  public boolean isStoredFields() {
    return schemaFilter == null || schemaFilter.contains(SchemaFacetFilter.STORE);
  }

  @JsonIgnore
  public boolean isIndexedFields() {
    return schemaFilter == null || schemaFilter.contains(SchemaFacetFilter.INDEX);
  }

  @JsonIgnore
  public boolean isFacetFields() {
    return schemaFilter == null || schemaFilter.contains(SchemaFacetFilter.FACET);
  }

  @JsonIgnore
  public boolean isSortFields() {
    return schemaFilter == null || schemaFilter.contains(SchemaFacetFilter.SORT);
  }

  /**
   * Specifies whether a schema based filter should be included.  If no filters
   * were set yet, all of them are enabled before this one is changed.
   *
   * @param filter the filter to modify
   * @param value <code>true</code> if the filter is active.
   */
  public void addSchemaFilter(SchemaFacetFilter filter, boolean value) {
    // Starting from all four filters means turning one off leaves the other three on, matching the
    // getters, which treat a null set as everything enabled.
    if (this.schemaFilter == null) {
      this.schemaFilter = EnumSet.allOf(SchemaFacetFilter.class);
    }
    if (value) {
      this.schemaFilter.add(filter);
    } else {
      this.schemaFilter.remove(filter);
    }
  }

  /**
   *
   * @return if realtime fields will be used
   */
  public boolean isRealTimeFields() {
    return realTimeFields;
  }

  /**
   * Controls whether schema based facets will use real-time fields
   *
   * @param value <code>true</code> if the schema should be based on real time fields.
   */
  public void setRealTimeFields(boolean value) {
    this.realTimeFields = value;
  }

  /**
   * Specifies whether the facet should calculate the number of distinct terms returned.
   *
   * @return <code>true</code> if the distinct term should be found along with the top N.
   */
  public boolean isCountBuckets() {
    return countBuckets;
  }

  /**
   * Specifies whether the facet should calculate the number of distinct terms returned.
   *
   * @param value <code>true</code> if the distinct term should be found along with the top N.
   */
  public void setCountBuckets(boolean value) {
    this.countBuckets = value;
  }

  /**
   * Whether bucket sizes are based on field values instead of documents.
   *
   * @return whether to count field values instead of documents.
   */
  public boolean isCountValues() {
    return countValues;
  }

  /**
   * Whether bucket sizes are based on field values instead of documents.
   *
   * @param countValues whether to count field values instead of documents.
   */
  public void setCountValues(boolean countValues) {
    this.countValues = countValues;
  }

  /**
   * @return the caseMode
   */
  public CaseMode getCaseMode() {
    return caseMode;
  }

  /**
   * @param caseMode the caseMode to set
   */
  public void setCaseMode(CaseMode caseMode) {
    this.caseMode = caseMode;
  }

  /**
   * Obtains a list of terms to explicitly include in the facet.
   *
   * @return A list of terms to explicitly include in the facet.
   */
  public List<String> getTerms() {
    return terms;
  }

  /**
   * Sets the list of schema fields for the schema facet request.
   *
   * @param value the terms to use in the request.
   */
  public void setTerms(List<String> value) {
    this.terms = value;
  }

  /**
   * Adds a term to the list of schema fields for the facet.
   *
   * @param term the term to add to the schema.
   */
  public void addTerm(String term) {
    if (this.terms == null) {
      this.terms = new ArrayList<>();
    }
    this.terms.add(term);
  }

  /**
   * Obtains a map of filter queries to apply to the facet.  If set the facet is
   * a filter based facet and cannot have a field, ranges or date intervals.
   *
   * @return the filters
   */
  public Map<String, Query> getFilters() {
    return filters;
  }

  /**
   * Sets a list of queries that should be applied to the facet.
   *
   * @param value the list of filters.
   */
  public void setFilters(Map<String, Query> value) {
    // The map is copied into a LinkedHashMap so that bucket order is kept and later changes to the
    // caller's map do not affect this factory.
    this.filters = value != null ? new LinkedHashMap<String, Query>(value) : null;
  }

  /**
   * Adds a new filter query to the facet. This is not compatible with using field or ranges.
   *
   * @param name the name of the filter bucket
   * @param filter the query to use.
   */
  public void addFilter(String name, Query filter) {
    if (this.filters == null) {
      this.filters = new LinkedHashMap<>();
    }
    this.filters.put(name, filter);
  }

  /**
   * Obtains the list of ranges for the facet.  If set and no field is specified
   * the name is interpreted as a field name.
   *
   * @return the ranges
   */
  public List<FacetRange> getRanges() {
    return ranges;
  }

  /**
   * Sets a list of ranges for the facet.
   *
   * @param value the ranges to set.
   */
  public void setRanges(List<FacetRange> value) {
    // The list is copied so that later addRange calls do not modify the caller's list.
    this.ranges = value != null ? new ArrayList<>(value) : null;
  }

  /**
   * Adds an individual range to the list.  Creates the list if necessary.
   *
   * @param range a range to add to the facet.
   */
  public void addRange(FacetRange range) {
    if (this.ranges == null) {
      this.ranges = new ArrayList<>();
    }
    this.ranges.add(range);
  }


  /**
   * Returns the name when no field is set, the stored field's name for a StoredField, and null for
   * any other expression, which createFacet treats as "not a schema facet".
   */
  private String resolveFieldName() {
    if (this.field == null) {
      return this.name;
    }
    if (this.field instanceof StoredField) {
      return ((StoredField) this.field).getFieldName();
    }
    return null;
  }

  /**
   * An explicit field takes precedence over parsing the name as an expression. The case mode then
   * wraps the resulting expression.
   */
  private FieldExpression resolveFieldExpression() {
    FieldExpression f = this.field != null ? this.field : FieldExpressions.parse(this.name);
    if (caseMode != null) {
      switch (caseMode) {
      case TITLE:
        return new TitleCase(f);
      case UPPER:
        return new UpperCase(f);
      case LOWER:
        return new LowerCase(f);
      default:
        return f;
      }
    }
    return f;
  }

  /**
   * Builds buckets in the map's insertion order, because filters are always held in a
   * LinkedHashMap.
   */
  private FacetRequest createFilterFacet() {
    if (this.field != null) {
      throw new IllegalArgumentException("Filter based facets cannot specify field");
    }
    if (this.ranges != null) {
      throw new IllegalArgumentException("Filter based facets cannot specify ranges");
    }
    if (this.dateIntervals != null) {
      throw new IllegalArgumentException("Filter based facets cannot include date intervals.");
    }
    FilterBasedFacetRequest request = new FilterBasedFacetRequest(this.name);
    for (Map.Entry<String, Query> entry : filters.entrySet()) {
      request.add(entry.getKey(), entry.getValue());
    }
    return request;
  }

  /**
   * Only reached with ranges set, because createFacet checks that first; the null check on ranges
   * is therefore defensive.
   */
  private FacetRequest createRangeFacet() {
    if (this.filters != null) {
      throw new IllegalArgumentException("Range facets cannot include filter buckets.");
    }
    if (this.dateIntervals != null) {
      throw new IllegalArgumentException("Range facets cannot include date intervals.");
    }
    RangeFacetRequest request = new RangeFacetRequest(this.name, resolveFieldExpression());
    if (this.ranges != null) {
      for (FacetRange range : this.ranges) {
        request.add(range);
      }
    }
    return request;
  }

  /**
   * Unlike the other builders, this one does not reject filters, because filters have already been
   * routed away, or ranges, which are ignored when date intervals are present.
   */
  public FacetRequest createDateFacet() {
    DateFacetRequest request = new DateFacetRequest(resolveFieldExpression(), this.dateIntervals);
    request.setName(this.name);
    return request;
  }

  private FacetRequest createSchemaFacet() {
    if (this.ranges != null) {
      throw new IllegalArgumentException("Schema facet cannot specify ranges");
    }
    if (this.filters != null) {
      throw new IllegalArgumentException("Schema facet cannot specify filter buckets");
    }
    if (this.dateIntervals != null) {
      throw new IllegalArgumentException("Schema facets cannot include date intervals.");
    }
    SchemaFacetRequest request = new SchemaFacetRequest(this.name);
    request.setRealTimeFields(this.realTimeFields);
    request.setCountBuckets(this.countBuckets);
    request.setCountValues(this.countValues);
    if (this.terms != null) {
      for (String term : this.terms) {
        request.addSchemaField(term);
      }
    }
    // A null schemaFilter leaves the request's own defaults untouched rather than forcing all four
    // flags on.
    if (this.schemaFilter != null) {
      request.setStoredFields(this.schemaFilter.contains(SchemaFacetFilter.STORE));
      request.setFacetFields(this.schemaFilter.contains(SchemaFacetFilter.FACET));
      request.setIndexedFields(this.schemaFilter.contains(SchemaFacetFilter.INDEX));
      request.setSortFields(this.schemaFilter.contains(SchemaFacetFilter.SORT));
    }
    return request;
  }

  /**
   * Dispatch order decides the facet kind when several properties are set: filters win first, then
   * a ".fields" field name selects a schema facet, then date intervals, then ranges, else a plain
   * field facet. Each builder throws if properties of another kind are also present, so reordering
   * these checks changes which combinations are rejected.
   */
  private FacetRequest createFacet() {
    if (this.name == null) {
      throw new IllegalArgumentException("Facet name cannot be null.");
    }
    if (this.filters != null) {
      return createFilterFacet();
    }
    // Only a null field or a StoredField yields a name here, so a schema facet is detected only
    // when ".fields" arrives as the name or as a stored field, never through a function
    // expression.
    String fieldName = resolveFieldName();
    if (fieldName != null && fieldName.equals(".fields")) {
      return createSchemaFacet();
    }
    if (this.dateIntervals != null) {
      return createDateFacet();
    }
    if (this.ranges != null) {
      return createRangeFacet();
    }
    return new FacetRequest(this.name, resolveFieldExpression());
  }

  /**
   * @return the facetRequest
   */
  @JsonIgnore
  public FacetRequest getFacetRequest() {
    // Settings shared by every facet kind are applied after the kind-specific builder. Optional
    // limits and sorts are applied only when set, so otherwise the request keeps its own defaults.
    FacetRequest request = createFacet();
    request.setCalculateStatistics(this.statistics);
    request.setFacetFinder(facetFinder);
    request.setMaxMemoryUsage(this.maxMemoryUsage);
    request.setShallowMode(this.sampleMode);
    if (childFacet != null) {
      // Builds the child facet recursively, so any validation error in the child also surfaces
      // here.
      request.setChildFacet(childFacet.getFacetRequest());
    }
    if (this.maxBuckets != null) {
      request.setMaxBuckets(this.maxBuckets);
    }
    if (this.minBucketCount != null) {
      request.setMinBucketCount(this.minBucketCount);
    }
    if (this.distMaxBuckets != null) {
      request.setDistributedMaxBuckets(this.distMaxBuckets);
    }
    if (this.distMinBucketCount != null) {
      request.setDistributedMinBucketCount(this.distMinBucketCount);
    }
    if (this.sortBy != null) {
      request.setSortOrder(this.sortBy);
    }
    if (this.sortOrder != null) {
      request.setPrimarySortOrder(this.sortOrder);
    }
    if (this.secondarySort != null) {
      request.setSecondarySortOrder(this.secondarySort);
    }
    return request;
  }

  /**
   * "*" stands for an open bound and returns null; otherwise an ISO date in UTC is read.
   */
  private static Date parseDate(StringParser reader) {
    if (reader.expectKeyword("*")) {
      return null;
    } else {
      return reader.readIsoDate(DateUtils.UTC);
    }
  }

  /**
   * Each bound may be "*" (open), a decimal or an ISO date read as UTC. The type of the first
   * bound decides the type of the second. For example, "*,10" gives an open start and a decimal
   * end, "5,*" gives a start of 5 and an open end, and "*,*" gives an unbounded range.
   */
  private static FacetRange parseRange(String name, StringParser reader) {
    if (reader.expectKeyword("*")) {
      reader.require(TokenType.COMMA);
      if (reader.expectKeyword("*")) {
        return new FacetRange(name);
      }
      BigDecimal end = reader.expectDecimal();
      if (end != null) {
        return new FacetRange(name, null, end);
      }
      // Reached when the end bound is neither "*" nor a decimal, so it must be a date. parseDate
      // accepts "*" again here, but that case was already handled above.
      return new FacetRange(name, null, parseDate(reader));
    } else {
      BigDecimal start = reader.expectDecimal();
      if (start != null) {
        reader.require(TokenType.COMMA);
        if (reader.expectKeyword("*")) {
          return new FacetRange(name, start, null);
        }
        return new FacetRange(name, start, reader.readDecimal());
      }
      Date startDate = reader.readIsoDate(DateUtils.UTC);
      reader.require(TokenType.COMMA);
      return new FacetRange(name, startDate, parseDate(reader));
    }
  }

  /**
   * Expects (name, start, end). The bare keyword null gives an unnamed range.
   */
  private static FacetRange parseRange(StringParser reader) {
    reader.require(TokenType.LPAREN);
    String name = reader.expectKeyword("null")? null : reader.readString();
    reader.require(TokenType.COMMA);
    FacetRange range = parseRange(name, reader);
    reader.require(TokenType.RPAREN);
    return range;
  }

  /**
   * Unknown keys are ignored silently, and their value tokens are not consumed. The caller then
   * requires a comma or ")", so any value that follows an unknown key makes the parse fail.
   */
  private void parseParameter(String key, StringParser reader) {
    if ("childfacet".equals(key)) {
      // Recurses into the same grammar, so a child facet is written like a top-level facet, for
      // example childfacet=sub(maxbuckets=5).
      setChildFacet(FacetRequestFactory.valueOf(reader));
    } else if ("minbucketcount".equals(key) || "mincutoff".equals(key)) {
      setMinBucketCount(reader.readUnsigned());
    } else if ("maxbuckets".equals(key) || "maxnumbuckets".equals(key)) {
      setMaxBuckets(reader.readInteger());
    } else if ("distributedminbucketcount".equals(key) || "distributedmincutoff".equals(key)) {
      setDistributedMinBucketCount(reader.readUnsigned());
    } else if ("distributedmaxbuckets".equals(key) || "distributedmaxnumbuckets".equals(key)) {
      setDistributedMaxBuckets(reader.readInteger());
    } else if ("sortby".equals(key) || "sortorder".equals(key)) {
      setSortBy(SortBy.fromExternal(reader.readString()));
    } else if ("primarysort".equals(key)) {
      setSortOrder(SortOrder.fromExternal(reader.readString()));
    } else if ("secondarysort".equals(key)) {
      setSecondarySortOrder(SortOrder.fromExternal(reader.readString()));
    } else if (key.equals("statistics")) {
      setStatistics(reader.readBoolean());
    } else if (key.equals("range")) {
      addRange(parseRange(reader));
    } else if (key.equals("function") || key.equals("field")) {
      setField(FieldExpressions.parse(reader));
    } else if (key.equals("samplemode") || key.equals("shallowmode")) {
      // Enum names are upper-cased before valueOf, so lower-case input works. An unknown name
      // throws IllegalArgumentException.
      setSampleMode(ShallowMode.valueOf(reader.readString().toUpperCase()));
    } else if (key.equals("maxmemory")) {
      setMaxMemoryUsage(reader.readLong());
    } else if (key.equals("case")) {
      setCaseMode(CaseMode.valueOf(reader.readString().toUpperCase()));
    } else if (key.equals("storedfields")) {
      addSchemaFilter(SchemaFacetFilter.STORE, reader.readBoolean());
    } else if (key.equals("facetfields")) {
      addSchemaFilter(SchemaFacetFilter.FACET, reader.readBoolean());
    } else if (key.equals("indexedfields")) {
      addSchemaFilter(SchemaFacetFilter.INDEX, reader.readBoolean());
    } else if (key.equals("sortfields")) {
      addSchemaFilter(SchemaFacetFilter.SORT, reader.readBoolean());
    } else if ((key.equals("term") || key.equals("schemafield"))) {
      addTerm(reader.readString());
    } else if (key.equals("realtimefields")) {
      setRealTimeFields(reader.readBoolean());
    } else if (key.equals("countbuckets")) {
      setCountBuckets(reader.readBoolean());
    } else if (key.equals("countvalues")) {
      setCountValues(reader.readBoolean());
    } else if (key.equals("facetfinder")) {
      setFacetFinder(reader.readBoolean());
    } else if (key.equals("dateintervals") || key.equals("dateinterval")) {
      // Accepts either a parenthesised list, as in (year, month(3)), or a single resolution.
      // "auto" stores an empty, non-null list, which is still enough to select a date facet.
      if (reader.expect(TokenType.LPAREN)) {
        // read the list of intervals
        do {
          addDateInterval(reader.readString(), reader);
        } while (reader.expect(TokenType.COMMA));
        reader.require(TokenType.RPAREN);
      } else {
        String res = reader.readString();
        if (res.equalsIgnoreCase("auto")) {
          setDateIntervals(new ArrayList<DateFacetRequest.DateFacetInterval>());
        } else {
          addDateInterval(res, reader);
        }
      }
    } else if (key.equals("filter")) {
      String name = reader.readString();
      reader.require(TokenType.LPAREN);
      // A quoted filter is parsed as a whole query string; otherwise the query is read inline from
      // the same token stream.
      if (reader.expectQuotedString()) {
        addFilter(name, Queries.parse(reader.getString()));
      } else {
        addFilter(name, Queries.readQuery(reader));
      }
      reader.require(TokenType.RPAREN);
    }
  }

  /**
   * The step defaults to 1 when no "(n)" follows. For example, "month(3)" adds a MONTH interval
   * with step 3. The resolution name is upper-cased before the enum lookup.
   */
  private void addDateInterval(String res, StringParser reader) {
    int step = 1;
    if (reader.expect(TokenType.LPAREN)) {
      step = reader.readUnsigned();
      reader.require(TokenType.RPAREN);
    }
    if (dateIntervals == null) {
      dateIntervals = new ArrayList<DateFacetRequest.DateFacetInterval>();
    }
    dateIntervals.add(new DateFacetInterval(DateFacetResolution.valueOf(res.toUpperCase()), step));
  }

  public static FacetRequestFactory valueOf(String value) {
    return valueOf(StringParser.valueOf(value));
  }

  public static FacetRequest toFacetRequest(FacetRequestFactory value) {
    return value != null ? value.getFacetRequest() : null;
  }

  /**
   * Converts a request back into a factory; null input gives null. The child facet is converted
   * recursively.
   */
  public static FacetRequestFactory valueOf(FacetRequest input) {
    if (input != null) {
      FacetRequestFactory output = new FacetRequestFactory();
      output.setName(input.getName());
      output.setField(input.getFieldExpression());
      output.setChildFacet(FacetRequestFactory.valueOf(input.getChildFacet()));
      output.setStatistics(input.isCalculateStatistics());
      output.setMaxMemoryUsage(input.getMaxMemoryUsage());
      output.setSampleMode(input.getShallowMode());
      output.setMaxBuckets(input.getRawMaxBuckets());
      output.setMinBucketCount(input.getRawMinBucketCount());
      output.setDistributedMaxBuckets(input.getRawDistributedMaxBuckets());
      output.setDistributedMinBucketCount(input.getRawDistributedMinBucketCount());
      // Sort settings are copied only when at least one differs from the defaults, so a default
      // request round-trips with null sort fields. When any one differs, all three are copied so
      // that the other two are carried along explicitly.
      if (input.getSortBy() != FacetRequest.DEFAULT_SORT_BY
          || input.getPrimarySortOrder() != FacetRequest.DEFAULT_PRIMARY_SORT
          || input.getSecondarySortOrder() != FacetRequest.DEFAULT_SECONDARY_SORT) {
        output.setSortBy(input.getSortBy());
        output.setSortOrder(input.getPrimarySortOrder());
        output.setSecondarySortOrder(input.getSecondarySortOrder());
      }
      if (input instanceof FilterBasedFacetRequest) {
        output.setFilters(((FilterBasedFacetRequest) input).getFilters());
      } else if (input instanceof RangeFacetRequest) {
        output.setRanges(((RangeFacetRequest) input).getRanges());
      } else if (input instanceof SchemaFacetRequest) {
        SchemaFacetRequest f = (SchemaFacetRequest) input;
        output.setCountBuckets(f.isCountBuckets());
        output.setCountValues(f.isCountValues());
        output.setRealTimeFields(f.isRealTimeFields());
        // Each call starts from all filters enabled and then sets one, so after these four calls
        // the set exactly mirrors the request's four flags.
        output.addSchemaFilter(SchemaFacetFilter.STORE, f.isStoredFields());
        output.addSchemaFilter(SchemaFacetFilter.FACET, f.isFacetFields());
        output.addSchemaFilter(SchemaFacetFilter.INDEX, f.isIndexedFields());
        output.addSchemaFilter(SchemaFacetFilter.SORT, f.isSortFields());
        if (f.getSchemaFields() != null) {
          output.setTerms(new ArrayList<>(f.getSchemaFields()));
        }
      } else if (input instanceof ScopeFacetRequest) {
        ScopeFacetRequest f = (ScopeFacetRequest) input;
        // Scope facets are stored as a ScopeVector field expression, which replaces the field set
        // above; the scope is kept inside the field rather than in a separate property.
        output.setField(new ScopeVector(input.getField(), f.getScope()));
        output.setCaseMode(f.getCaseMode());
      } else if (input instanceof DateFacetRequest) {
        output.setDateIntervals(((DateFacetRequest) input).getIntervals());
      } else {
        // Only plain facet requests carry the facetFinder flag back; for other kinds it keeps its
        // default of true.
        output.setFacetFinder(input.isFacetFinder());
      }
      return output;
    }
    return null;
  }

  /**
   * Parses text of the form name[:part...][(key=value, ...)]. Colons are folded back into the
   * name, so "a:b:c" becomes the name "a:b:c". An empty "()" is accepted. Keys are lower-cased
   * before dispatch, so matching ignores case.
   */
  public static FacetRequestFactory valueOf(StringParser reader) {
    FacetRequestFactory facet = new FacetRequestFactory();
    StringBuilder name = new StringBuilder(reader.readString());
    while (reader.expect(TokenType.COLON)) {
      name.append(':').append(reader.readString());
    }
    facet.setName(name.toString());
    if (reader.expect(TokenType.LPAREN)) {
      if (!reader.expect(TokenType.RPAREN)) {
        do {
          // Lower-casing here is why every key compared in parseParameter is lower case.
          String key = reader.readString().toLowerCase();
          reader.require(TokenType.EQ);
          facet.parseParameter(key, reader);
        } while (reader.expect(TokenType.COMMA));
        reader.require(TokenType.RPAREN);
      }
    }
    return facet;
  }

}
