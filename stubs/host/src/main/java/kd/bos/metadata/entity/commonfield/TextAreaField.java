package kd.bos.metadata.entity.commonfield;

/**
 * Stands in for the host platform's designed multi-line text field.
 */
public class TextAreaField extends TextField {
}
