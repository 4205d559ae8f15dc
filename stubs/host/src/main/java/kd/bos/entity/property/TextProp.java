package kd.bos.entity.property;

/**
 * Stands in for the host platform's text property; {@code dbIgnore} marks one that is not stored
 * with the entity.
 */
public class TextProp extends FieldProp {

    private boolean dbIgnore;
    private String alias;

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
