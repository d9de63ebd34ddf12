package relay;

/** Hands a result, tagged with the generation it belongs to, to its receiver. */
public final class ResultRelay {

    public interface Receiver {
        void deliver(int generation, Object result);
    }

    public final Receiver receiver;

    public ResultRelay(Receiver receiver) {
        this.receiver = receiver;
    }
}
