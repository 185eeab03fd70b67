package com.obvelor.util.versioneddata;

/**
 * Base of the factories for single fields, declared as <code>name type(predicate);</code>.
 *
 */
abstract class FieldFactory extends DataFactory {

    private String type;

    FieldFactory(String name, String type) {
	super(name);
	this.type = type;
    }
    /**
     * Indicates if created fields hold a whole number, so that they can give a
     * length, a count or the bits of a flag.
     * @return <code>true</code> for short, int, long and byte fields.
     */
    boolean isIntegral() {
	return ShortFieldParser.SHORT_TYPE.equals(type) || IntFieldParser.INT_TYPE.equals(type)
	    || LongFieldParser.LONG_TYPE.equals(type) || ByteFieldParser.BYTE_TYPE.equals(type);
    }
    /**
     * Appends what follows the type keyword in the definition, if anything.
     * @param sb the description being built.
     */
    protected void appendPredicate(StringBuilder sb) {
    }
    @Override
	public String toString() {
	StringBuilder sb = new StringBuilder(super.toString());

	sb.append(' ').append(type);
	appendPredicate(sb);
	appendVersion(sb);

	return sb.append(';').toString();
    }
}
