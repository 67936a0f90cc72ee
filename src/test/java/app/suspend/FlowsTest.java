/*
 * Tests the suspendable flow helpers by driving them from Java through kotlinx coroutine builders.
 * run blocks the test thread until a suspend block finishes. flowOf builds a Collector that
 * suspends before each value and can fail once all values are out. into records values while
 * suspending, and collect ties these together to return everything a Collector delivered. Each
 * test builds a source with these helpers, passes it through one flow type or FlowOps method, and
 * compares the recorded values or the exact exception thrown.
 */
package app.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import channels.ReceiveSource;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.YieldKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;

import support.ValueRef;

public class FlowsTest {
    /**
     * One instance shared by all tests, so assertSame can tell it from any wrapping exception;
     * because it is static, anything suppressed onto it would carry over between tests.
     */
    private static final RuntimeException BOOM = new IllegalStateException("boom");

    /**
     * runBlocking declares InterruptedException to Java callers, so it is rethrown as an
     * AssertionError and no test needs a throws clause.
     */
    private static Object run(Function2<CoroutineScope, Continuation<? super Object>, Object> block) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // Emits values, suspending before each; a given error then fails the flow.
    private static Collector flowOf(RuntimeException error, Object... values) {
        Flow<Object> flow = FlowKt.onCompletion(FlowKt.onEach(FlowKt.flowOf(values), (value, c) -> YieldKt.yield(c)),
                (collector, cause, c) -> {
                    // The error is thrown only when the flow completed normally (cause is null),
                    // so every value is emitted first: flowOf(BOOM, 7, 8) delivers 7 and 8 and
                    // then fails, but a collection cut short by its consumer ends with a non-null
                    // cause and never sees BOOM.
                    if (cause == null && error != null) {
                        throw error;
                    }
                    return Unit.INSTANCE;
                });
        // Each collect call starts the underlying flow again, so the same Collector can be
        // collected more than once.
        return (receiver, continuation) -> flow.collect(receiver::receive, continuation);
    }

    // A receiver that really suspends after taking each value.
    private static Receiver into(List<Object> seen) {
        return (value, c) -> {
            seen.add(value);
            // Yielding after recording makes each receive really suspend, so the code under test
            // must cope with a suspended return instead of a plain value.
            return YieldKt.yield(c);
        };
    }

    private static List<Object> collect(Collector flow) {
        // A fresh list per call keeps separate collections of one flow from mixing their results.
        List<Object> seen = new ArrayList<>();
        run((scope, c) -> flow.collect(into(seen), c));
        return seen;
    }

    @Test
    public void flowCollectorDropsRepeatsInARow() {
        // From 1, 1, 2, 2, 1 only repeats next to each other are dropped, so the final 1 survives
        // because it follows a 2; the second collect giving the same list shows no last-value
        // state leaks from one collection into the next.
        FlowCollector flow = new FlowCollector(flowOf(null, 1, 1, 2, 2, 1));
        assertEquals(List.of(1, 2, 1), collect(flow));
        assertEquals(List.of(1, 2, 1), collect(flow));
    }

    @Test
    public void captureTakesTheFirstValueAndEndsTheCollection() {
        // Both sources would end with BOOM, so returning 7 without an exception shows the
        // collection stops after the first value, before the normal completion that throws.
        assertEquals(7, run((scope, c) -> FlowOps.captureFirst(flowOf(BOOM, 7, 8), c)));
        assertEquals(7, run((scope, c) -> FlowOps.captureOnce(flowOf(BOOM, 7, 8), c)));
        // On an empty flow the two captures differ: captureFirst throws NoSuchElementException
        // while captureOnce returns null.
        assertThrows(NoSuchElementException.class, () -> run((scope, c) -> FlowOps.captureFirst(flowOf(null), c)));
        assertNull(run((scope, c) -> FlowOps.captureOnce(flowOf(null), c)));
    }

    @Test
    public void readRefKeepsTheLastValue() {
        ValueRef ref = new ValueRef();
        // readRef returns the last value and also stores it in the ref, so with 1, 2, 3 both hold
        // 3.
        assertEquals(3, run((scope, c) -> FlowOps.readRef(flowOf(null, 1, 2, 3), ref, c)));
        assertEquals(3, ref.value);
        // An empty flow leaves the ref untouched, and readRef returns the 3 it already held.
        assertEquals(3, run((scope, c) -> FlowOps.readRef(flowOf(null), ref, c)));
    }

    @Test
    public void drainChannelPassesElementsAndConsumes() {
        List<Object> seen = new ArrayList<>();
        run((scope, c) -> FlowOps.drainChannel(into(seen),
                new ReceiveSource(FlowKt.produceIn(FlowKt.flowOf(1, 2, 3), scope)), false, c));
        assertEquals(List.of(1, 2, 3), seen);

        // Produced in GlobalScope so the channel outlives the run call and its state can still be
        // checked after the failure.
        ReceiveChannel<Integer> channel = FlowKt.produceIn(FlowKt.flowOf(1, 2, 3), GlobalScope.INSTANCE);
        // With the flag set to true the collector's BOOM propagates unchanged and the channel is
        // left closed for receive.
        assertSame(BOOM, assertThrows(RuntimeException.class, () -> run((scope, c) ->
                FlowOps.drainChannel(new ThrowingCollector(BOOM), new ReceiveSource(channel), true, c))));
        assertTrue(channel.isClosedForReceive());
    }

    @Test
    public void handleFailureCollectsTheFallback() {
        List<Object> seen = new ArrayList<>();
        // A fallback that completes normally has its values collected and the original BOOM is not
        // rethrown.
        run((scope, c) -> FlowOps.handleFailure(into(seen), flowOf(null, 1, 2), BOOM, c));
        assertEquals(List.of(1, 2), seen);

        RuntimeException second = new RuntimeException("second");
        // When the fallback itself fails, its own exception is thrown and the original failure is
        // attached to it as suppressed.
        assertSame(second, assertThrows(RuntimeException.class, () ->
                run((scope, c) -> FlowOps.handleFailure(into(seen), flowOf(second, 3), BOOM, c))));
        assertSame(BOOM, second.getSuppressed()[0]);

        // Here the collector throws the very exception being handled; Throwable rejects
        // suppressing an exception into itself, so the check is that it propagates with nothing
        // attached.
        assertSame(BOOM, assertThrows(RuntimeException.class, () ->
                run((scope, c) -> FlowOps.handleFailure(new ThrowingCollector(BOOM), flowOf(null, 4), BOOM, c))));
        assertEquals(0, BOOM.getSuppressed().length);
    }

    @Test
    public void gatedFlowSendsEachNewValueUntilCancelled() throws Exception {
        GatedFlow flow = new GatedFlow("a");
        LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();
        // Launched on the Default dispatcher so the collector runs beside the test thread; the
        // queue with timed polls hands each value across threads.
        Job job = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getDefault(), CoroutineStart.DEFAULT,
                (scope, c) -> flow.collect((value, c2) -> {
                    seen.add(value);
                    return YieldKt.yield(c2);
                }, c));
        assertEquals("a", seen.poll(5, TimeUnit.SECONDS));
        flow.setValue("b");
        assertEquals("b", seen.poll(5, TimeUnit.SECONDS));
        // The second "b" equals the current value, so the next value to arrive is "c".
        flow.setValue("b");
        flow.setValue("c");
        assertEquals("c", seen.poll(5, TimeUnit.SECONDS));
        // cancelAndJoin is a suspend call, so it goes through run; afterwards nothing more was
        // sent and the flow's gate list is empty, meaning the cancelled collector removed itself.
        run((scope, c) -> JobKt.cancelAndJoin(job, c));
        assertTrue(job.isCancelled());
        assertTrue(seen.isEmpty());
        assertTrue(flow.gates.isEmpty());
    }

    @Test
    public void baseFlowGuardsRetriesAndTakes() {
        Receiver[] leaked = new Receiver[1];
        // Keeps the receiver handed to the source so it can be called after collection has ended,
        // which must throw IllegalStateException.
        Collector leaking = (receiver, c) -> flowOf(null, 1, 2).collect(leaked[0] = receiver, c);
        assertEquals(List.of(1, 2), collect(new BaseFlow(0, leaking, 0)));
        assertThrows(IllegalStateException.class, () -> run((scope, c) -> leaked[0].receive(3, c)));

        int[] attempts = {0};
        // attempts counts every call to the source: calls 1 and 2 emit 1 and fail with BOOM, later
        // calls emit 2 and finish, so two retries give 1, 1, 2.
        Collector flaky = (receiver, c) -> (++attempts[0] <= 2 ? flowOf(BOOM, 1) : flowOf(null, 2)).collect(receiver, c);
        assertEquals(List.of(1, 1, 2), collect(new BaseFlow(1, flaky, 2)));
        attempts[0] = 0;
        // With one retry the second attempt's BOOM escapes, after exactly two calls.
        assertSame(BOOM, assertThrows(RuntimeException.class, () -> collect(new BaseFlow(1, flaky, 1))));
        assertEquals(2, attempts[0]);
        // A CancellationException is not retried even with five retries allowed.
        assertThrows(CancellationException.class,
                () -> collect(new BaseFlow(1, flowOf(new CancellationException(), 1), 5)));

        // Taking 2 of 1, 2, 3 stops collection before the source completes, so BOOM never fires;
        // taking 5 of a two-value flow returns both values.
        assertEquals(List.of(1, 2), collect(new BaseFlow(2, flowOf(BOOM, 1, 2, 3), 2)));
        assertEquals(List.of(1, 2), collect(new BaseFlow(2, flowOf(null, 1, 2), 5)));
    }

    @Test
    public void forwardingAndLinkedFlowsPassValuesOn() {
        List<Object> seen = new ArrayList<>();
        Receiver action = (value, c) -> {
            seen.add("action " + value);
            return YieldKt.yield(c);
        };
        // For each value the action runs before the value reaches the downstream receiver, which
        // gives the interleaved order below.
        run((scope, c) -> flowOf(null, 1, 2).collect(new ForwardingReceiver(action, into(seen)), c));
        assertEquals(List.of("action 1", 1, "action 2", 2), seen);
        // LinkedFlow delivers all upstream values and then its own 3.
        assertEquals(List.of(1, 2, 3), collect(new LinkedFlow(flowOf(null, 1, 2), 3)));
    }

    @Test
    public void channelFlowSourcePassesOnWhatItsProducerSends() {
        Receiver[] leaked = new Receiver[1];
        // The same leaking source as the BaseFlow test checks that a receiver used after the
        // producer finishes throws IllegalStateException.
        Collector leaking = (receiver, c) -> flowOf(null, 1, 2).collect(leaked[0] = receiver, c);
        assertEquals(List.of(1, 2), collect(new ChannelFlowSource(new ProducerFlow(leaking))));
        assertThrows(IllegalStateException.class, () -> run((scope, c) -> leaked[0].receive(3, c)));
    }
}
