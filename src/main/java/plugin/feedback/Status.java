/*
 * Three task states, PENDING, RUNNING and FINISHED, visible only inside plugin.feedback.
 */
package plugin.feedback;

enum Status {
	PENDING, RUNNING, FINISHED
}
