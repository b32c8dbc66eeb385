/*
 * A Callable base holding the params array that its call() reads.
 */
package plugin.feedback;

import java.util.concurrent.Callable;

abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
	Params[] params;
}
