package app.inflate.tables;

/**
 * Base of the message classes whose public fields ProtoPrinter dumps.
 */
public abstract class ProtoMessage
{
}
