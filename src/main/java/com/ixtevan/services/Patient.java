package com.ixtevan.services;

/**
 * A patient, as DentitionActivity declares it. Nothing reads or fills it; the screens carry
 * patients as ModelPatient.
 */
public class Patient {
}
