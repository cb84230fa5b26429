/*
 * Keeps relevancy signals in a HashMap keyed by a list of four values: type, query, document id
 * and principal string. Adding a signal with the same four values replaces the earlier one. Every
 * query method scans all stored signals and builds a fresh result.
 */
package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.audit.CloseableIterable;
import com.bradato.sdk.search.relevancy.Signal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockSignalTrackingService implements SignalTrackingApi {

	/**
	 * List keys compare element by element, which is what makes two signals with equal key values
	 * collide.
	 */
	Map<List<String>, Signal> signals;

	public MockSignalTrackingService() {
		signals = new HashMap<List<String>, Signal>();
	}

	@Override
	public List<String> getSignalTypes() {
		Set<String> types = new HashSet<>();
		for (Signal signal : signals.values()) {
			types.add(signal.getType());
		}
		// The order is whatever the HashSet yields.
		return new ArrayList<>(types);
	}

	@Override
	public void deleteSignals(String signalType) {
		if (signalType != null) {
			// Deleting through the iterator allows removal during the traversal without a
			// ConcurrentModificationException.
			Iterator<Signal> iter = signals.values().iterator();
			while (iter.hasNext()) {
				if (signalType.equals(iter.next().getType())) {
					iter.remove();
				}
			}
		}
	}

	@Override
	public List<String> getAllRelevancyModelNames() {
		Set<String> relevancyModelNames = new HashSet<String>();
		for (Signal signal : signals.values()) {
			// A null array of model names is treated as an empty one.
			for (String relevancyModelName : signal.getRelevancyModelNames() == null ? new String[0]
					: signal.getRelevancyModelNames()) {
				if (!relevancyModelNames.contains(relevancyModelName)) {
					relevancyModelNames.add(relevancyModelName);
				}
			}
		}
		return new ArrayList<String>(relevancyModelNames);
	}

	@Override
	public Map<Long, Long> getModelHistogram(String relevancyModelName, long relevancyModelVersion) {
		Map<Long, Long> histogram = new HashMap<Long, Long>();
		// Counts signals per document ordinal for one model name and version, matched against the
		// signal's single model name. For example, matching ordinals 5, 5 and 9 give {5=2, 9=1}. A
		// null name gives an empty map.
		for (Signal signal : signals.values()) {
			if (relevancyModelName != null && relevancyModelName.equals(signal.getRelevancyModelName())
					&& (signal.getRelevancyModelVersion() == relevancyModelVersion)) {
				if (histogram.containsKey(signal.getDocOrdinal())) {
					histogram.put(signal.getDocOrdinal(), histogram.get(signal.getDocOrdinal()) + 1);
				} else {
					histogram.put(signal.getDocOrdinal(), 1L);
				}
			}
		}
		return histogram;
	}

	@Override
	public void addSignal(Signal signal) throws BradatoException {
		signals.put(getSignalKey(signal), signal);
	}

	@Override
	public CloseableIterable<Signal> getSignals(String modelName, Date startTime, Date endTime, Set<String> signalTypes) {
		CloseableArrayList<Signal> filteredSignals = new CloseableArrayList<Signal>();

		for (Signal signal : signals.values()) {
			// Here the model is matched against the signal's array of names. Both time bounds are
			// inclusive, and a null or empty type set applies no type filter.
			if (modelName != null && (signal.getRelevancyModelNames() == null
					|| !Arrays.asList(signal.getRelevancyModelNames()).contains(modelName))) {
				continue;
			}
			if (startTime != null && signal.getQueryTimestamp() < startTime.getTime()) {
				continue;
			}
			if (endTime != null && signal.getQueryTimestamp() > endTime.getTime()) {
				continue;
			}
			if (signalTypes != null && signalTypes.size() != 0 && !signalTypes.contains(signal.getType())) {
				continue;
			}
			filteredSignals.add(signal);
		}
		// Sorted with Signal's natural ordering.
		Collections.sort(filteredSignals);

		return filteredSignals;
	}

	@Override
	public void importSignals(Iterable<Signal> signals) {
		for (Signal signal : signals) {
			this.signals.put(getSignalKey(signal), signal);
		}
	}

	private List<String> getSignalKey(Signal signal) {
		// The four values stay apart in a list. A null principal throws NullPointerException.
		return Arrays.asList(signal.getType(), signal.getQuery(), signal.getDocId(),
				signal.getPrincipal().getPrincipalString());
	}

	/**
	 * A plain list that also satisfies CloseableIterable; closing it does nothing.
	 */
	private static class CloseableArrayList<T> extends ArrayList<T> implements CloseableIterable<T> {
		@Override public void close() throws IOException
		{
			// no-op
		}
	}

}
