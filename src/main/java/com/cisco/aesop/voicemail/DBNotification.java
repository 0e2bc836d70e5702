/*
 * Exposes java.util.Observable's observer and change-flag methods unchanged, with countObserver
 * forwarding to countObservers. Observers are notified only after setChanged, which subclasses or
 * this package can call.
 */
package com.cisco.aesop.voicemail;

import java.util.Observable;
import java.util.Observer;

public class DBNotification extends Observable {

	public void addObserver(Observer o) {
		super.addObserver(o);
	}

	protected void clearChanged() {
		super.clearChanged();
	}

	public int countObserver() {
		return super.countObservers();
	}

	public void deleteObserver(Observer o) {
		super.deleteObserver(o);
	}

	public boolean hasChanged() {
		return super.hasChanged();
	}

	public void notifyObservers() {
		super.notifyObservers();
	}

	public void notifyObservers(Object arg) {
		super.notifyObservers(arg);
	}

	protected void setChanged() {
		super.setChanged();
	}
}
