/*
 * Defines a transport whose send, receive and lifecycle methods have no behaviour: each one
 * returns null or does nothing. The class holds three bean properties exposed through getters and
 * setters. The nested Metadata type carries further data under the third property. Both classes
 * compare by field values, so two instances built separately from the same data are equal and hash
 * alike. The nested Sender type fills both type parameters of ManagedTransport, so it serves as
 * both the sender handle and the receiver handle.
 */
package com.bradato.sdk.transport;

import com.bradato.sdk.TransportException;
import com.bradato.sdk.esb.PlatformMessage;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.net.URI;
import java.util.List;
import java.util.Map;

public class TdefTestTransport implements ManagedTransport<TdefTestTransport.Sender, TdefTestTransport.Sender> {

	/**
	 * Field visibility ANY lets Jackson read and write these package-private fields directly,
	 * since Metadata has no getters or setters.
	 */
	@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY)
	public static class Metadata {
		String md1;
		String md2;
		List<Map<Integer, String>> md3;
		
		/**
		 * Combines the three fields with multiplier 31, and a null field adds 0; with all fields
		 * null the result is 31*(31*(31*1)) = 29791.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((md1 == null) ? 0 : md1.hashCode());
			result = prime * result
					+ ((md2 == null) ? 0 : md2.hashCode());
			result = prime * result
					+ ((md3 == null) ? 0 : md3.hashCode());
			return result;
		}
		/**
		 * Requires exactly the same class, so a subclass instance is never equal. Each field
		 * matches when both are null or equal, and md3 compares its list of maps element by
		 * element through List.equals.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Metadata other = (Metadata) obj;
			if (md1 == null) {
				if (other.md1 != null)
					return false;
			} else if (!md1.equals(other.md1))
				return false;
			if (md2 == null) {
				if (other.md2 != null)
					return false;
			} else if (!md2.equals(other.md2))
				return false;
			if (md3 == null) {
				if (other.md3 != null)
					return false;
			} else if (!md3.equals(other.md3))
				return false;
			return true;
		}
	}
	
	private String prop1;
	private Map<String,Integer> prop2;
	private Metadata prop3;
	
	public static class Sender {}
	
	public TdefTestTransport() {
		
	}

	public void setDefaultQueueSize(int defaultSize) {
		
	}

	@Override
	public Sender createReceiver(URI uri) throws TransportException {
		return null;
	}

	@Override
	public void prepareReceiver(Sender receiver) throws TransportException {

	}

	@Override
	public void stopReceiver(Sender receiver) throws TransportException {
		
	}

	@Override
	public PlatformMessage sendMessage(PlatformMessage message, Sender sender)
			throws TransportException {
		return null;
	}

	@Override
	public void dispatchMessage(PlatformMessage message, Sender sender)
			throws TransportException {
		
	}

	@Override
	public Sender createSender(URI uri, boolean synchronous)
			throws TransportException {
		return null;
	}

	@Override
	public void stopSender(Sender sender) throws TransportException {
		
	}

	public String getProtocol() {
		return null;
	}

	@Override
	public Sender getSender(URI uri) throws TransportException {
		return null;
	}

	public void shutdown() throws TransportException {
		
	}

	@Override
	public SyncronousMessageHandle receiveMessage(Sender channel)
			throws TransportException {
		return null;
	}

	@Override
	public SyncronousMessageHandle receiveMessage(Sender channel, long timeout)
			throws TransportException {
		return null;
	}
	
	public String getProp1() {
		return prop1;
	}
	
	public void setProp1(String prop1) {
		this.prop1 = prop1;
	}
	
	public Map<String,Integer> getProp2() {
		return prop2;
	}
	
	public void setProp2(Map<String,Integer> prop2) {
		this.prop2 = prop2;
	}

	public Metadata getProp3() {
		return prop3;
	}
	
	public void setProp3(Metadata prop3) {
		this.prop3 = prop3;
	}

	/**
	 * Mirrors Metadata.hashCode, and prop3 contributes through Metadata.hashCode, so objects that
	 * equals treats as equal also get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((prop1 == null) ? 0 : prop1.hashCode());
		result = prime * result + ((prop2 == null) ? 0 : prop2.hashCode());
		result = prime * result + ((prop3 == null) ? 0 : prop3.hashCode());
		return result;
	}

	/**
	 * Compares the same three properties; prop3 relies on Metadata.equals, so nested metadata
	 * deserialized separately still matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TdefTestTransport other = (TdefTestTransport) obj;
		if (prop1 == null) {
			if (other.prop1 != null)
				return false;
		} else if (!prop1.equals(other.prop1))
			return false;
		if (prop2 == null) {
			if (other.prop2 != null)
				return false;
		} else if (!prop2.equals(other.prop2))
			return false;
		if (prop3 == null) {
			if (other.prop3 != null)
				return false;
		} else if (!prop3.equals(other.prop3))
			return false;
		return true;
	}

	
}
