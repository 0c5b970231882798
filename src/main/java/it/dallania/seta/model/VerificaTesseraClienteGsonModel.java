package it.dallania.seta.model;

/**
 * Type of VerificaTesseraTesseraGsonModel.vtcgm. No member of it is read anywhere.
 */
public class VerificaTesseraClienteGsonModel {
}
