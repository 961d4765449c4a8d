/*
 * Ties a note's content and an integer severity to a patient id and a tooth id, with its own id
 * and timestamp, and is Serializable with a fixed serialVersionUID. Only content and severity have
 * setters, so the other fields keep their constructor values.
 */
package com.ixtevan.services;

import java.io.Serializable;

public class Note implements Serializable {

	/**
	 * Fixed at 1L, so the stream id does not follow the class shape. Deserializing fails only if
	 * the stored value differs from this one.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int patientId;
	private int toothId;
	private int severity;
	private String content;
	private long timestamp;
	
	/**
	 * Creates a new note object.
	 */
	public Note(int patientId, int toothId, int severity, String content) {
		// This constructor leaves id and timestamp at 0, and the class has no setters for them, so
		// a note built this way reports 0 for both.
		this.patientId = patientId;
		this.toothId = toothId;
		this.severity = severity;
		this.content = content;
	}
	
	/**
	 * Creates a note with an existing id and timestamp.
	 */
	public Note(int id, int patientId, int toothId, int severity, String content, long timestamp) {
		this.id = id;
		this.patientId = patientId;
		this.toothId = toothId;
		this.severity = severity;
		this.content = content;
		this.timestamp = timestamp;
	}

	public void setContent(String content){
		this.content = content;
	}
	
	public void setSeverity(int severity){
		this.severity = severity;
	}
	
	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getPatientId() {
		return patientId;
	}

	public int getSeverity() {
		return severity;
	}

	public int getToothId() {
		return toothId;
	}
	
	public long getTimestamp(){
		return timestamp;
	}
}
