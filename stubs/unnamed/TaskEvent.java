// Stand-in for the maker's framework (no registry serves it): an event for an ActivityTask.
package unnamed;

public class TaskEvent
{
}
