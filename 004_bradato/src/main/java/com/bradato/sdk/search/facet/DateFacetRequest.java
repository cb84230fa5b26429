package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.fields.FieldExpression;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A FacetRequest on date field values.
 */
public class DateFacetRequest extends FacetRequest {

    //attributes
    public static final String TIME_ZONE_ATTRIBUTE = "date.tz";
    public static final String DATE_SCALE_ATTRIBUTE = "date.scale";
    public static final String DATE_STEP_ATTRIBUTE = "date.step";

    /**
     * Never null: every setter replaces it with a fresh list, which addInterval then appends to.
     */
    private List<DateFacetInterval> intervals = new ArrayList<DateFacetInterval>();

    /** Ordered enum of time resolutions. */
    public enum DateFacetResolution {
        MILLISECOND, SECOND, MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
    }

    /**
     * Default constructor.
     */
    public DateFacetRequest() {
        // Every constructor passes false for the facet-finder flag, matching isFacetFinder, which
        // always reports false.
        super(false);
    }

    /**
     * Constructor specifying the name of the DateFacetRequest.
     */
    public DateFacetRequest(String name) {
        super(name);
    }

    /**
     * Constructor specifying the name and time intervals of the DateFacetRequest.
     */
    public DateFacetRequest(String name, List<DateFacetInterval> intervals) {
        super(name, false);
        setIntervals(intervals);
    }

    /**
     * Constructor specifying the FieldExpression associated with the DateFacetRequest.
     */
    public DateFacetRequest(FieldExpression field) {
        super(field, false);
    }

    /**
     * Constructor specifying the name and FieldExpression of the DateFacetRequest.
     */
    public DateFacetRequest(String name, FieldExpression field) {
        super(name, field, false);
    }

    /**
     * Constructor specifying the name, FieldExpression, and time intervals of the DateFacetRequest.
     */
    public DateFacetRequest(String name, FieldExpression field, List<DateFacetInterval> intervals) {
        super(name, field, false);
        setIntervals(intervals);
    }

    /**
     * Constructor specifying the FieldExpression and time intervals of the DateFacetRequest.
     */
    public DateFacetRequest(FieldExpression field, List<DateFacetInterval> intervals) {
        super(field, false);
        setIntervals(intervals);
    }

    /**
     * DateFacetRequests can never be facetFinders.
     */
    @Override
    public final boolean isFacetFinder() {
        return false;
    }

    /**
     * DateFacetRequests can never be facetFinders; attempts to set the FacetFinder property will be ignored.
     */
    @Override
    public final void setFacetFinder(boolean value) {
        //cannot be set by date facets
    }

    /**
     * The time intervals used to divide the result.
     */
    public List<DateFacetInterval> getIntervals() {
        return intervals;
    }

    /**
     * @see #getIntervals()
     */
    public void setIntervals(DateFacetInterval... value) {
        // A null array becomes an empty interval list through the List overload; an empty array
        // does the same.
        setIntervals(value != null ? Arrays.asList(value) : null);
    }

    /**
     * @see #getIntervals()
     */
    @JsonIgnore
    public void setIntervals(List<DateFacetInterval> value) {
        // The list is always copied, so later changes to the caller's list do not reach this
        // request, and null leaves an empty list rather than a null field.
        this.intervals = value != null ? new ArrayList<DateFacetInterval>(value) : new ArrayList<DateFacetInterval>();
    }

    /**
     * Add a time period to the collection of intervals.
     * Equivalent to addInterval(resolution, 1);
     * @param resolution the period of the interval.
     */
    public void addInterval(DateFacetResolution resolution) {
        addInterval(resolution, 1);
    }

    /**
     * Add a time period to the collection of intervals.
     * @param resolution the period of the interval.
     * @param step the number of periods aggregated by this interval.
     */
    public void addInterval(DateFacetResolution resolution, int step) {
        intervals.add(new DateFacetInterval(resolution, step));
    }

    /**
     * Defines a date facet interval giving its resolution and step.
     */
    public static final class DateFacetInterval implements Serializable {

        private final DateFacetResolution resolution;
        private final int step;

        /**
         * Constructs a DateFacetInterval instance.
         * @param resolution the interval's date resolution.
         * @param step the number of period units in the interval; values below 1 are raised to 1.
         */
        public DateFacetInterval(DateFacetResolution resolution, int step) {
            this.resolution = resolution;
            // A step of 0 or below is raised to 1, so getStep is always at least 1; for example a
            // step of -3 is stored as 1.
            this.step = Math.max(step, 1);
        }

        /**
         * The date resolution period for this interval.
         */
        public DateFacetResolution getResolution() {
            return resolution;
        }

        /**
         * The number of date resolution periods for this interval.
         */
        public int getStep() {
            return step;
        }

        @Override
        public String toString() {
            // A step of 1 prints as the bare resolution, such as DAY; other steps add the count,
            // such as MONTH(3).
            return step == 1 ? resolution.toString() : resolution.toString() + "(" + step + ")";
        }

        @Override
        public boolean equals(Object other) {
            if(other instanceof DateFacetInterval){
                DateFacetInterval o = (DateFacetInterval)other;
                return resolution == o.resolution && step == o.step;
            }
            return false;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + step;
            // A null resolution hashes as 0, matching equals, where two null resolutions compare
            // equal.
            result = prime * result + (resolution == null ? 0 : resolution.hashCode());
            return result;
        }
    }

    @Override
    public int hashCode() {
        // Only the inherited fields feed the hash; intervals are left out, which keeps equal
        // requests equal in hash since equals only adds conditions.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof DateFacetRequest && super.equals(other)) {
            DateFacetRequest o = (DateFacetRequest)other;
            // Interval order matters here, since list equality compares element by element.
            return intervals.equals(o.intervals);
        }
        return false;
    }


    @Override
    protected int addParameters(StringBuilder buffer, int index) {

        index = super.addParameters(buffer, index);

        // Intervals are joined in list order inside parentheses, so DAY then MONTH(3) gives
        // "(DAY,MONTH(3))".
        Iterator<DateFacetInterval> iter = intervals.iterator();
        if(iter.hasNext()) {
            StringBuilder arg = new StringBuilder();
            arg.append('(');
            arg.append(iter.next());
            while(iter.hasNext()) {
                arg.append(',');
                arg.append(iter.next());
            }
            arg.append(')');
            return addParameter(buffer, index, "dateIntervals", arg);
        }

        // With no intervals the parameter is still written, with the value "auto".
        return addParameter(buffer, index, "dateIntervals", "auto");
    }
}
