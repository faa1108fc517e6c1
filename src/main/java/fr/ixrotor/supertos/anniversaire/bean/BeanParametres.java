/*
 * Holds alarm settings (sound, vibration, repeat delay, alarm hour and minute), each as an Integer
 * read and written through plain getters and setters with no checks or conversion.
 */
package fr.ixrotor.supertos.anniversaire.bean;

/**
 * No field has an initializer and there is no constructor, so each value is null until set, and
 * unboxing an unset value to int throws NullPointerException.
 */
public class BeanParametres {
	/**
	 * son
	 */
	private Integer son;
	/**
	 * vibration
	 */
	private Integer vibration;

	/**
	 * Délai pour répéter alarme si refus
	 */
	private Integer delaiRepeterAlarme;

	/**
	 * Heure pour alarme
	 */
	private Integer heureAlarme;

	/**
	 * Minute pour alarme
	 */
	private Integer minuteAlarme;

	public Integer getSon() {
		return son;
	}

	public void setSon(Integer son) {
		this.son = son;
	}

	public Integer getVibration() {
		return vibration;
	}

	public Integer getDelaiRepeterAlarme() {
		return delaiRepeterAlarme;
	}

	public void setDelaiRepeterAlarme(Integer delaiRepeterAlarme) {
		this.delaiRepeterAlarme = delaiRepeterAlarme;
	}

	public Integer getHeureAlarme() {
		return heureAlarme;
	}

	public void setHeureAlarme(Integer heureAlarme) {
		this.heureAlarme = heureAlarme;
	}

	public Integer getMinuteAlarme() {
		return minuteAlarme;
	}

	public void setMinuteAlarme(Integer minuteAlarme) {
		this.minuteAlarme = minuteAlarme;
	}

	public void setVibration(Integer vibration) {
		this.vibration = vibration;
	}
}
