/*
 * Holds the data contract namespace that the model classes here set on every property other than
 * RecordId.
 */
package dk.solrerex.exaqt.model;

public class Namespace {
	public static final String NAMESPACE_MODEL = "http://schemas.datacontract.org/2004/07/Explicit.Exaqt.Model";
}
