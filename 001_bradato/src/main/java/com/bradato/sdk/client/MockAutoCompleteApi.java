/*
 * Routes autocomplete requests to providers registered by name in a static map that every instance
 * shares; a name with no provider yields an empty list. resourceModified passes the URI to each
 * provider that is a SharedResourceAutoCompleteProvider. getProviderNames reports the registered
 * names plus "noop".
 */
package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.autocomplete.AutoCompleteProvider;
import com.bradato.sdk.autocomplete.AutoCompleteSuggestion;
import com.bradato.sdk.autocomplete.SharedResourceAutoCompleteProvider;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.util.IOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MockAutoCompleteApi implements AutoCompleteApi {

	/**
	 * Static, so providers added through addProvider are seen by every instance. Adding a second
	 * provider under the same name replaces the first.
	 */
	private static Map<String, AutoCompleteProvider> providers = new HashMap<String, AutoCompleteProvider>();
	
	public static void addProvider(String name, AutoCompleteProvider provider){
		providers.put(name, provider);
	}
	
	@Override
	public List<AutoCompleteSuggestion> getSuggestions(String queryApp, QueryRequest req) throws BradatoException {
		// queryApp is used directly as the provider name.
		AutoCompleteProvider provider = providers.get(queryApp);
		 if(provider != null){
			 return provider.getSuggestions(req);
		 }else{
			 return Collections.emptyList();
		 }
	}

    @Override
    public void resourceModified(String uri) throws BradatoException {
        // Providers of any other type are skipped. The URI string is converted again for each
        // matching provider.
        for(Map.Entry<String, AutoCompleteProvider> provider: providers.entrySet()) {
            if (provider.getValue() instanceof SharedResourceAutoCompleteProvider) {
                ((SharedResourceAutoCompleteProvider)provider.getValue()).resourceModified(IOUtils.toUri(uri));
            }
        }
    }

    @Override public List<String> getProviderNames() throws BradatoException
    {
        List<String> names = new ArrayList<String>(providers.keySet());
        
        // "noop" is appended even though no provider is registered under it, so
        // getSuggestions("noop") returns an empty list. If a provider is registered as "noop", the
        // name appears twice.
        names.add("noop");
        
        return names;
    }
	
}
