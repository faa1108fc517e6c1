package fr.ixrotor.supertos.anniversaire.bean;

/**
 * Permet de tracer l'état de l'application
 */
public class BeanEtat {

	/**
	 * Only a stored timestamp; nothing here sets it.
	 */
	private long startAMS;

	public long getStartAMS() {
		return startAMS;
	}

	public void setStartAMS(long startAMS) {
		this.startAMS = startAMS;
	}
}
