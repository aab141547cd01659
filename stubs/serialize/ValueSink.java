// Stand-in for Firebase encoders' value output (outside library, renamed serialize.ValueSink).
package serialize;

public interface ValueSink {
}
