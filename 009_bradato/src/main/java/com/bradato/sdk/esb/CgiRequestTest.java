/*
 * Tests the conversion of URL-style parameter strings into search requests. Each test loads a
 * query string into a CgiRequest, converts it through the create helper, and then either compares
 * the whole QueryRequest with a hand-built expected one or checks single getters. Many tests also
 * convert the QueryRequest back with CgiRequest.create and assert that the regenerated CgiRequest
 * equals the original, so parsing and writing out must agree for that parameter. The tests cover
 * field collapse, facets, facet filters, range facets, filters, boosts, sorting, language modes,
 * paging, geo distance, locale and security principal fields.
 */
package com.bradato.sdk.esb;

import com.bradato.AssertUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.FieldCollapse;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.facet.SchemaFacetRequest;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;

/**
 * The class has no fields, and each test builds its own CgiRequest with a fresh random UUID, so no
 * test depends on another or on the order they run in.
 */
public class CgiRequestTest {
	
	/**
	 * Every conversion in these tests goes through this helper, so the result of
	 * QueryRequest.create always passes through AssertUtils.assertSerializable, and the tests use
	 * the object that call returns. Failures from either call surface as BradatoException or from
	 * the assertion helper.
	 */
	public QueryRequest create(CgiRequest cgi) throws BradatoException{
		QueryRequest request = AssertUtils.assertSerializable(QueryRequest.create(cgi));
		return request;
	}	

	@Test 
	public void testFieldCollapse() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// The collapse value is a field name followed by comma-separated options in parentheses,
		// with a space after each comma. The option mode=2D is expected to become
		// Mode.TWO_DIMENSIONAL.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&collapse=foo(mode=2D, rows=10)", "UTF-8");
		
		FieldCollapse collapse = new FieldCollapse("foo");
		collapse.setMode(FieldCollapse.Mode.TWO_DIMENSIONAL);
		collapse.setRows(10);
		
		// This checks FieldCollapse's own toString/valueOf round trip before any CGI parsing is
		// involved, so a failure here points at FieldCollapse rather than at the request parser.
		Assert.assertEquals(collapse, FieldCollapse.valueOf(collapse.toString()));
		
		Assert.assertEquals(collapse, create(cgiRequest).getFieldCollapse());
		
		cgiRequest = new CgiRequest(UUID.randomUUID());
		// The sort option repeats inside the parentheses. The expected Sort array keeps the input
		// order, a descending then b ascending, so the parser must keep repeated options in the
		// order they appear.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&collapse=foo(mode=2D, rows=10, sort=a:desc, sort=b:asc)", "UTF-8");
		
		collapse = new FieldCollapse("foo");
		collapse.setMode(FieldCollapse.Mode.TWO_DIMENSIONAL);
		collapse.setRows(10);
		collapse.setSort(new Sort[] {new Sort("a", Sort.SortOrder.DESCENDING), new Sort("b", Sort.SortOrder.ASCENDING)});
		
		Assert.assertEquals(collapse, FieldCollapse.valueOf(collapse.toString()));
		
		Assert.assertEquals(collapse, create(cgiRequest).getFieldCollapse());		
	}
	
	@Test
	public void testCaseInsensitiveProperty() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// The parameter name is written "Foo". Both lookups returning "bar" shows that getProperty
		// matches property names regardless of case.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&Foo=bar", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);
		Assert.assertEquals("bar", queryRequest.getProperty("foo"));
		Assert.assertEquals("bar", queryRequest.getProperty("Foo"));
		
	}
	
	@Test
	public void testPLAT_10613() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// Option names are lower-case here, while the values SortBy COUNT and the sort orders are
		// upper-case enum names. The value distributedmaxbuckets=-1 must come through unchanged as
		// -1, and statistics=false maps to setCalculateStatistics(false).
		cgiRequest.setCgiParameters("q=*:*&workflows=test&facet=workspace_id_name(sortby=COUNT,primarysort=DESCENDING,secondarysort=ASCENDING,minbucketcount=1,maxbuckets=60000,distributedminbucketcount=1,distributedmaxbuckets=-1,statistics=false)", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		FacetRequest f = new FacetRequest("workspace_id_name");
		f.setMinBucketCount(1);
		f.setMaxBuckets(60000);
		f.setDistributedMinBucketCount(1);
		f.setDistributedMaxBuckets(-1);
		f.setCalculateStatistics(false);
		f.setSortOrder(FacetRequest.SortBy.COUNT);
		f.setPrimarySortOrder(Sort.SortOrder.DESCENDING);
		f.setSecondarySortOrder(Sort.SortOrder.ASCENDING);
		
		
		// The expected request has to copy every value the parser records: the query text, the
		// client id from the CgiRequest, the workflow queue, and "workflows" kept as a plain
		// property as well. If the parser starts storing another value, these whole-object
		// equality checks fail.
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		expected.addFacet(f);
		
		Assert.assertEquals(expected, queryRequest);
		
	}
	
	@Test
	public void testSchemaFacet() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// The value ".fields()" is expected to produce a SchemaFacetRequest equal to one made with
		// the no-argument constructor.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&schemaFacet=.fields()", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		expected.addFacet(new SchemaFacetRequest());
		
		Assert.assertEquals(expected, queryRequest);
		
	}
	
	@Test
	public void testFacetFilter() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// In "test:bucket" the text before the colon names the facet and the text after it names
		// the bucket value.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&facet.filter=test:bucket", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		// The expected filter is built from a FacetResponse named "test" and a bucket "bucket"
		// with count 0, rather than from a filter constructor.
		expected.addFacetFilter(new FacetResponse("test").getFacetFilter(new FacetBucket("bucket", 0)));
		
		Assert.assertEquals(expected, queryRequest);
		
	}
	
	@Test
	public void testRangeFacetFilter() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// The range "[1 TO 2]" in the parameter must equal a FacetRange labelled "1 to 2" with
		// bounds 1 and 2. The label uses a lower-case "to", while the parameter keeps the
		// upper-case form.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&rangeFacet.filter=test:[1 TO 2]", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		expected.addFacetFilter(new FacetResponse("test").getFacetFilter(new FacetBucket(new FacetRange("1 to 2", 1, 2), 0)));
		
		Assert.assertEquals(expected, queryRequest);
		
	}
	
	/**
	 * Parses a date in UTC with the "yyyy-MM-dd'T'HH:mm:ss" pattern through DateUtils. The tests
	 * use it to build expected range bounds.
	 */
	private static Date parseDate(String value) throws Exception {
		return DateUtils.parseDate(value, "yyyy-MM-dd'T'HH:mm:ss", DateUtils.UTC);
	}
	
	@Test
	public void testDateRangeFacet() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		// Each range option takes the form (label, low, high), and "*" marks an open bound. Range
		// b, with both bounds open, must equal FacetRange("b") built with no bounds, while range
		// a's text bounds must parse as dates.
		cgiRequest.setCgiParameters("q=*:*&workflows=test&rangeFacet=test(range=(a, 2005-01-01, 2006-01-01), range=(b, *, *))", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		
		RangeFacetRequest facet = new RangeFacetRequest("test");
		facet.add(new FacetRange("a", parseDate("2005-01-01"), parseDate("2006-01-01")));
		facet.add(new FacetRange("b"));
		expected.addFacet(facet);
		
		Assert.assertEquals(expected, queryRequest);
		// Range facets read from the parameters are expected not to be facet-finder requests.
		Assert.assertFalse(queryRequest.getFacets().get(0).isFacetFinder());
	}
	
	@Test
	public void testIntegerRangeFacet() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters("q=*:*&workflows=test&rangeFacet=test(range=(a, 1, 5), range=(b, *, *))", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		
		RangeFacetRequest facet = new RangeFacetRequest("test");
		// Whole-number bounds are expected as BigDecimal built from "1" and "5". BigDecimal.equals
		// takes scale into account, so a bound parsed as "1.0" would not equal new
		// BigDecimal("1").
		facet.add(new FacetRange("a", new BigDecimal("1"), new BigDecimal("5")));
		facet.add(new FacetRange("b"));
		expected.addFacet(facet);
		
		Assert.assertEquals(expected, queryRequest);
		Assert.assertFalse(queryRequest.getFacets().get(0).isFacetFinder());
	}
	
	@Test
	public void testDecimalRangeFacet() throws Exception {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters("q=*:*&workflows=test&rangeFacet=test(range=(a, 1.5, 5.2), range=(b, *, *))", "UTF-8");
		
		QueryRequest queryRequest = create(cgiRequest);

		
		QueryRequest expected = new QueryRequest("*:*");
		expected.setClientId(cgiRequest.getCgiClientId());
		expected.setWorkflowQueue("test");
		expected.setProperty("workflows", "test");
		
		RangeFacetRequest facet = new RangeFacetRequest("test");
		// The decimal bounds are built from strings, so 1.5 and 5.2 keep their exact decimal form
		// rather than picking up double rounding.
		facet.add(new FacetRange("a", new BigDecimal("1.5"), new BigDecimal("5.2")));
		facet.add(new FacetRange("b"));
		expected.addFacet(facet);
		
		Assert.assertEquals(expected, queryRequest);
		Assert.assertFalse(queryRequest.getFacets().get(0).isFacetFinder());
	}
	
	@Test
	public void testAddFacet() throws UnsupportedEncodingException, BradatoException {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "author:feature";
		String workflows = "search";
		String facetName = "author";
		String sortBy = "VALUE";
		String primarySort = "DESCENDING";
		String secondarySort = "ASCENDING";
		int minBucketCount = 1;
		int maxBuckets = 9;	
		int distributedMinBucketCount = 7;
		int distributedMaxBuckets = 5;
		String statistics = "true";		
		// Concatenation gives
		// "q=author:feature&workflows=search&facet=author(sortby=VALUE,primarysort=DESCENDING,secondarysort=ASCENDING,minbucketcount=1,distributedminbucketcount=7,maxbuckets=9,distributedmaxbuckets=5,statistics=true)&testproperty=testvalue".
		// The options come in a different order than in the facet test above, and the extra
		// testproperty parameter goes along with them.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&facet=" + facetName + "(sortby=" + sortBy + ",primarysort=" + primarySort + ",secondarysort=" + secondarySort + 
				",minbucketcount=" + minBucketCount + ",distributedminbucketcount=" + distributedMinBucketCount + ",maxbuckets=" + maxBuckets + ",distributedmaxbuckets=" + distributedMaxBuckets + 
				",statistics=" + statistics + ")" +
				"&testproperty=testvalue";
	
		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
		// Converting forward, then back with CgiRequest.create, then forward again lets the next
		// two assertions compare both the CgiRequests and the QueryRequests across one full round
		// trip.
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		QueryRequest queryRequest2 = create(cgiRequest2);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		// Equal QueryRequests after the round trip mean the facet options and the extra property
		// are written back in a form that parses to the same values.
		Assert.assertEquals(queryRequest, queryRequest2);
		
		//Validate values
		List<FacetRequest> facetFilters = queryRequest.getFacets();
		Assert.assertEquals("Incorrect count of facet requests", 1, facetFilters.size());
		// The loop runs once, since the size check above pins the list to one facet. Each value is
		// compared by enum name or number against the variables used to build the string.
		Iterator<FacetRequest> facetIterator = facetFilters.iterator();
		while (facetIterator.hasNext()) {
			FacetRequest facetRequest = facetIterator.next();
			// Comparing name() with "VALUE" requires the enum constant names to match the spelling
			// used in the parameter exactly.
			Assert.assertEquals("Incorrect sortBy", sortBy, facetRequest.getSortBy().name());
			Assert.assertEquals("Incorrect primarySort", primarySort, facetRequest.getPrimarySortOrder().name());
			Assert.assertEquals("Incorrect secondarySort", secondarySort, facetRequest.getSecondarySortOrder().name());
			Assert.assertEquals("Incorrect minBucketCount", minBucketCount, facetRequest.getMinBucketCount());
			Assert.assertEquals("Incorrect maxBuckets", maxBuckets, facetRequest.getMaxBuckets());
			Assert.assertEquals("Incorrect distributedMinBucketCount", distributedMinBucketCount, facetRequest.getDistributedMinBucketCount());
			Assert.assertEquals("Incorrect distributedMaxBuckets", distributedMaxBuckets, facetRequest.getDistributedMaxBuckets());
		}
	}
	
	@Test
	public void testAddFilter() throws UnsupportedEncodingException, BradatoException {
		
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";
		String sFilter = "author:feature1";
		
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&q.filter=" + sFilter;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		//Validate query request
		Assert.assertEquals("workflows=search&q=*%3A*&filter=QUERY%28%22author%3Afeature1%22%2C+qlang%3Dsimple%29", queryRequest.toCgiString());
		
		//Validate filters
		List<Query> filters = queryRequest.getFilters();
		// No q.filter.type is given here. The toCgiString above shows the filter written out as
		// QUERY("author:feature1", qlang=simple) after URL encoding, so an untyped q.filter gets
		// the simple query language.
		Assert.assertEquals("Incorrect filter count", 1, filters.size());
		Iterator<Query> filterIterator = filters.iterator();
		Assert.assertTrue(filterIterator.hasNext());
		// The single filter must equal a QueryString holding the raw filter text with language
		// "simple".
		Assert.assertEquals(new QueryString(sFilter, "simple"), filterIterator.next());
	}
	
	@Test
	public void testAddFilterType() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";
		String sFilter = "TERM(feature4)";
		String filterType = "advanced";
		
		// The q.filter.type parameter sets the language for the q.filter value, here giving
		// advanced in place of the simple default.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&q.filter=" + sFilter + "&q.filter.type=" + filterType;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// Decoded, the filter reads QUERY("TERM(feature4)", qlang=advanced). The output puts
		// workflows before q even though the input had q first, so this exact-string check depends
		// on the order toCgiString writes parameters.
		Assert.assertEquals("workflows=search&q=*%3A*&filter=QUERY%28%22TERM%28feature4%29%22%2C+qlang%3Dadvanced%29", queryRequest.toCgiString());
		
		//Validate filters
		List<Query> filters = queryRequest.getFilters();
		// The size check guarantees that the loop below checks exactly one filter.
		Assert.assertEquals("Incorrect filter count", 1, filters.size());
		Iterator<Query> filterIterator = filters.iterator();
		while (filterIterator.hasNext()) {
			Assert.assertEquals(new QueryString(sFilter, filterType), filterIterator.next());
		}
	}
	
	@Test
	public void testSort() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String[][] sSort = { 	{ "size", "title" }, 
							  	{ "DESCENDING", "ASCENDING" }	};
		// The "+" between field and order decodes to a space under form encoding. The two
		// parameters read as "size DESCENDING" and "title ASCENDING".
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&sort=" + sSort[0][0] + "+" + sSort[1][0] + 
						 											   "&sort=" + sSort[0][1] + "+" + sSort[1][1];

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertNotNull(queryRequest.getSort());
		Assert.assertEquals("Incorrect sort count", 2, queryRequest.getSort().size());
		// The counter i selects a column of sSort. For i=0 it expects size/DESCENDING, and for i=1
		// title/ASCENDING, so getSort must return sorts in parameter order.
		int i = 0;
		Iterator<Sort> sortSpecificationIterator = queryRequest.getSort().iterator();
		while (sortSpecificationIterator.hasNext()) {
			Sort sort = sortSpecificationIterator.next();
			Assert.assertEquals("Incorrect filter", sSort[0][i], sort.getFieldName());
			// Sort order toString() is compared with the full words "DESCENDING" and "ASCENDING",
			// not with short forms like the "desc" used inside collapse options.
			Assert.assertEquals("Incorrect filter", sSort[1][i], sort.getOrder().toString());
			i++;
		}
	}
	
	@Test
	public void testAcronymModeOff() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String acronymsMode = "OFF";
	
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.acronyms.mode=" + acronymsMode;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect acronyms mode", acronymsMode, queryRequest.getAcronymsMode().toString());
		// Only the mode is set here. The boost still reads 100, the value the request falls back
		// to when no l.acronyms.boost is given.
		Assert.assertEquals("Incorrect acronyms boost", 100L, queryRequest.getAcronymBoost());
	}
	
	@Test
	public void testDefaultAcronymModeAndBoost() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		int acronymsBoost = 200;
	
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.acronyms.boost=" + acronymsBoost;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect acronyms mode", "ON", queryRequest.getAcronymsMode().toString());
		// Only the boost is given. The mode reads "ON" while the boost keeps 200, so setting a
		// boost does not change the default mode.
		Assert.assertEquals("Incorrect acronyms boost", acronymsBoost, queryRequest.getAcronymBoost());
	}
	
	@Test
	public void testDebug() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		// The boolean concatenates as "debug=true", and the parsed flag must read back as true.
		boolean debug = true;
	
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&debug=" + debug;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect debug value", debug, queryRequest.isDebug());
	}
	
	@Test
	public void testFacetFinderResultsModeAndLimit() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String facetFinderMode = "RESULTS";
		int facetFinderCount = 7;
	
		// Two separate parameters carry the facet-finder settings: facet.ff takes the mode name
		// and facet.ffcount takes the number.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&facet.ff=" + facetFinderMode + "&facet.ffcount=" + facetFinderCount;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect facet finder mode", facetFinderMode, queryRequest.getFacetFinderMode().toString());
		// The count of 7 must survive parsing and the round trip unchanged.
		Assert.assertEquals("Incorrect facet finder mode", facetFinderCount, queryRequest.getFacetFinderCount());
	}
	
	@Test
	public void testHighlight() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "summer";
		String workflows = "search";		
		boolean highlight = true;
	
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&highlight=" + highlight;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect highlight setting", highlight, queryRequest.isHighlight());
	}
	
	@Test
	public void testLocale() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "summer";
		String workflows = "search";		
		// The locale is given as a bare language code. Its toString must come back as just "ca",
		// with no country or variant added.
		String locale = "ca";
		
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&locale=" + locale;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect locale", locale, queryRequest.getLocale().toString());
	}
	
	@Test
	public void testMaxResubmits() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "summer";
		String workflows = "search";		
		int maxResubmits = 1;
		
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&q.maxresubmits=" + maxResubmits;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect max resubmits value", maxResubmits, queryRequest.getMaxResubmits());
	}
	
	@Test
	public void testSpellCheckModeAndExpandSize() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		// The "+" decodes to a space, so the query text is "blue gruop".
		String queryTerm = "blue+gruop";
		String workflows = "search";		
		String spellCheckMode = "AUTO_EXPAND";
		int spellCheckExpandSize = 1;
		// The mode parameter is named l.spell.mode, but the size parameter is l.spellexpandsize
		// with no dot before "expandsize". The names must be sent exactly as written.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.spell.mode=" + spellCheckMode + "&l.spellexpandsize=" + spellCheckExpandSize;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect spell check mode", spellCheckMode, queryRequest.getSpellCheckMode().toString());
		// The expand size of 1 must come back unchanged from getSpellCheckExpandSize.
		Assert.assertEquals("Incorrect spell check expand sizse value", spellCheckExpandSize, queryRequest.getSpellCheckExpandSize());
	}
	
	@Test
	public void testStopwordsMode() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		// The "+" signs decode to spaces, giving the four-word query "this is a test".
		String queryTerm = "this+is+a+test";
		String workflows = "search";		
		String stopwordsMode = "REMOVE";
		
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.stopwords.mode=" + stopwordsMode;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect stopwords mode", stopwordsMode, queryRequest.getStopwordsMode().toString());
	}
	
	@Test
	public void testSynonymModeOff() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String synonymsMode = "OFF";
		int synonymBoost = 375;
		
		// Only the synonyms mode is sent in this request, with no boost parameter.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.synonyms.mode=" + synonymsMode;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect synonyms mode", synonymsMode, queryRequest.getSynonymsMode().toString());
		// With the mode OFF and no l.synonyms.boost sent, the boost reads the default 100.
		Assert.assertEquals("Incorrect synonym boost value", 100L, queryRequest.getSynonymBoost());
	}
	
	@Test
	public void testDefaultSynonymModeAndBoost() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		int synonymBoost = 375;
		
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&l.synonyms.boost=" + synonymBoost;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect synonyms mode", "ON", queryRequest.getSynonymsMode().toString());
		// Only the boost is sent here. The mode falls back to "ON", and the boost of 375 is kept.
		Assert.assertEquals("Incorrect synonym boost value", synonymBoost, queryRequest.getSynonymBoost());
	}
	
	@Test
	public void testOffsetAndHits() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		int offset = 2;
		int hits = 1;
		
		// Gives "offset=2&hits=1". The hits value is read back through getRows.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&offset=" + offset + "&hits=" + hits;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect offset value", offset, queryRequest.getOffset());
		Assert.assertEquals("Incorrect hits value", hits, queryRequest.getRows());
	}
	
	@Test
	public void testRelevancyModelName() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String relevancyModelName = "default";
		
		// This string puts workflows before q, unlike most tests, so parameter order in the input
		// does not have to match the other tests.
		String query = "workflows=" + workflows + "&q=" + queryTerm + "&relevancyModelName=" + relevancyModelName;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect relevancy model name", relevancyModelName, queryRequest.getRelevancyModelName());
	}
	
	@Test
	public void testJoinRollupModeAndMaxChildren() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String joinRollup = "TREE";
		
		// The rollup mode is sent by enum name and read back with toString.
		String query = "q=" + queryTerm + "&workflows=" + workflows + "&join.rollup=" + joinRollup;

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		// retest
		CgiRequest cgiRequest2 = CgiRequest.create(queryRequest);
		
		//Validate the equality
		Assert.assertEquals(cgiRequest, cgiRequest2);
		
		//Validate values
		Assert.assertEquals("Incorrect offset value", joinRollup, queryRequest.getJoinRollupMode().toString());
	}
	
	@Test
	public void testGeo() throws UnsupportedEncodingException, BradatoException {
	
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		
		String queryTerm = "*:*";
		String workflows = "search";		
		String geoField = "position";
		double geoLatitude = 10.0;
		double geoLongitude = 20.6;
		double geoRadius = 41.0;
		String geoDistanceUnits = "MILES";
		
		// Doubles concatenate as "10.0" and "20.6", and String.format's %s renders 41.0 as "41.0".
		// The filter parameter is therefore "distance(41.0, units=MILES)", with the function name
		// in lower case.
		String query = "q=" + queryTerm + "&workflows=" + workflows 
				+ "&geo.field=" + geoField + "&geo.latitude=" + geoLatitude + "&geo.longitude=" + geoLongitude
				+ String.format("&filter=distance(%s, units=%s)", geoRadius, geoDistanceUnits);

		//Add properties
		cgiRequest.setCgiParameters(query, "UTF-8");
	
		//Create the queryRequest
		QueryRequest queryRequest = create(cgiRequest);
		
		//Validate queryRequest
		Assert.assertEquals("workflows=search&geo.field=position&geo.latitude=10.0&geo.longitude=20.6&q=*%3A*&filter=DISTANCE%2841.0%2C+units%3DMILES%29", queryRequest.toCgiString());
		
		//Validate values
		Assert.assertEquals(geoField, queryRequest.getGeoLocationField());
		// Point is built with longitude first and latitude second, the reverse of the
		// geo.latitude/geo.longitude parameter order.
		Assert.assertEquals(new Point(geoLongitude, geoLatitude), queryRequest.getGeoLocation());
		
		//Validate filters
		List<Query> filterList = queryRequest.getFilters();
		Assert.assertEquals("Incorrect filter count", 1, filterList.size());
		Iterator<Query> filterIterator = filterList.iterator();
		Assert.assertTrue(filterIterator.hasNext());
		// The parsed distance filter must equal a GeoDistanceQuery built with null as its first
		// two arguments plus the radius and units. The field and location are instead checked on
		// the request itself, above.
		Assert.assertEquals(new GeoDistanceQuery(null, null, geoRadius, DistanceUnits.MILES), filterIterator.next());
		// The distance filter must be the only filter on the request.
		Assert.assertFalse(filterIterator.hasNext());
	}

	public void printCgiParameters(CgiRequest cgiRequest) {
        System.out.println(cgiRequest.getQueryString());
        
        Map<String, String[]> params = cgiRequest.getCgiParameters();
        Set <Map.Entry<String, String[]>> paramEntries = params.entrySet();
        Iterator<Map.Entry<String, String[]>> paramEntriesIterator = paramEntries.iterator();
        while (paramEntriesIterator.hasNext()) {
        	Map.Entry<String, String[]> paramEntry = paramEntriesIterator.next();
        	String[] val = paramEntry.getValue();
    		System.out.print("  key:  " + paramEntry.getKey() + ", value: ");
        	// A null value array prints "NULL" rather than being indexed.
        	if (val != null) { 
        		if (val.length == 1) {
        			System.out.print(val[0]);
        		} else {
        			for (int i = 0; i < val.length; i++) {
        				System.out.print(" " + i + ":" + val[i]);
        			}
        		}
        	}
        	else {
        		System.out.println("NULL");
	        }
        	// This ends the line for the print calls above. After the "NULL" branch, which already
        	// ended its line, it adds an empty line instead.
        	System.out.println("");
        }
    }
	
	@Test
	public void testQueryBoosts() throws Exception {
		// There are two q.boost parameters but only one q.boost.type. The assertions below expect
		// language "simple" on both boost queries.
		String cgi = "workflows=search&q=foo&q.boost=bar&q.boost.type=simple&q.boost=baz";
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters(cgi, "UTF-8");
		QueryRequest req = create(cgiRequest);
		
		List<Query> boostQueries = req.getBoostQueries();
		// The cast expects boost queries parsed from q.boost to be QueryString instances. Any
		// other Query type would fail here with ClassCastException before the value check. The
		// list order must follow the parameter order: bar, then baz.
		Assert.assertEquals("bar", ((QueryString)boostQueries.get(0)).getQueryString());
		Assert.assertEquals("baz", ((QueryString)boostQueries.get(1)).getQueryString());
		Assert.assertEquals("simple", ((QueryString)boostQueries.get(0)).getQueryLanguage());
		Assert.assertEquals("simple", ((QueryString)boostQueries.get(1)).getQueryLanguage());
	}
	
	/**
	 * Check for an exception with msg properties with null values. [PLAT-8743]
	 */
	@Test
	public void testNullMessageProperties_PLAT_8743() throws Exception {
		// This builds the QueryRequest directly instead of parsing it, to check the reverse
		// conversion when one property value is null.
		QueryRequest req = new QueryRequest();
		req.setProperty("foo", "bar");
		req.setProperty("baz", null);
		// CgiRequest.create has to accept the null-valued property. "foo" must come across as
		// "bar", and "baz" must have no parameter value.
		CgiRequest cgi = CgiRequest.create(req);
		Assert.assertEquals("bar", cgi.getCgiParameter("foo", ""));
		Assert.assertNull(cgi.getCgiParameter("baz"));
	}
	
	@Test
	public void testPrincipal() throws Exception {
		// The principal has realm, id, name and the USER type. Only the three strings are sent as
		// parameters, and the parsed principal must equal this object.
		BradatoPrincipal p = new BradatoPrincipal("realm1", "pid1", "pname", BradatoPrincipal.PrincipalType.USER);
		String cgi = String.format("workflows=search&q=myquery&%s=%s&%s=%s&%s=%s",
				"security.realmId", p.getRealmId(),
				"security.principalId", p.getPrincipalId(),
				"security.principalName", p.getPrincipalName());
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters(cgi, "UTF-8");
		QueryRequest req = create(cgiRequest);
		Assert.assertEquals(p, req.getPrincipal());
	}
	
	@Test
	public void testNoPrincipalId() throws Exception {
		// Without security.principalId, the request is still expected to carry a principal with
		// the given realm and name.
		String cgi = "workflows=search&q=myquery&security.realmId=foo&security.principalName=bar";
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters(cgi, "UTF-8");
		QueryRequest req = create(cgiRequest);
		Assert.assertEquals("foo", req.getPrincipal().getRealmId());
		Assert.assertEquals("bar", req.getPrincipal().getPrincipalName());
	}

	@Test
	public void testEmptyPrincipalInfo() throws Exception {
		// The format fills in all three security parameters with empty strings, giving
		// "security.realmId=&security.principalId=&security.principalName=".
		String cgi = String.format("workflows=search&q=myquery&%s=%s&%s=%s&%s=%s",
				"security.realmId", "",
				"security.principalId", "",
				"security.principalName", "");
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters(cgi, "UTF-8");
		QueryRequest req = create(cgiRequest);
		// With all three values empty, getPrincipal returns null, just as in the test below where
		// the parameters are missing entirely.
		Assert.assertNull(req.getPrincipal());
	}

	@Test
	public void testNoPrincipalInfo() throws Exception {
		// No security parameters at all, so the request has no principal and getPrincipal must
		// return null.
		String cgi = "workflows=search&q=myquery";
		CgiRequest cgiRequest = new CgiRequest(UUID.randomUUID());
		cgiRequest.setCgiParameters(cgi, "UTF-8");
		QueryRequest req = create(cgiRequest);
		Assert.assertNull(req.getPrincipal());
	}
}
