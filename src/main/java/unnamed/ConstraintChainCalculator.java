package unnamed;

import java.util.ArrayList;

/**
 * Calculate min and max for a chain of constraints starting with the given node
 */
public class ConstraintChainCalculator
{

	/**
	 * Counts constructions of this class across all instances.
	 */
	public static int nodeCount;

	public GraphContext root = null;
	public ArrayList<GraphContext> children = new ArrayList<GraphContext>();

	public ConstraintChainCalculator(final GraphContext newRoot, final int orientation)
	{
		ConstraintChainCalculator.nodeCount++;
		root = newRoot;
	}

	/**
	 * Compute the minimum constraint for the chain starting with the context's start node
	 *
	 * @param node node we are starting from
	 * @param padding current calculated padding
	 * @return minimum constraint value
	 */
	public final long computeMinOffset(final DependencyNode node, final long padding)
	{
		final GraphContext nodecontext = node.context;
		// Reaching the layout root ends the walk and returns the padding collected so far.
		if (nodecontext instanceof LayoutRoot) { return padding; }
		final int size = node.dependents.size();
		long result = padding;
		for (int i = 0; i < size; i++)
		{
			final Dependency d = node.dependents.get(i);
			if (d instanceof DependencyNode)
			{
				final DependencyNode dn = (DependencyNode) d;
				// Dependents in the same context are skipped; that context is crossed only through
				// the end-to-start step below.
				if (dn.context != nodecontext)
				{
					// Each hop adds the dependent's anchor offset, and the result is the smallest
					// total over all paths. The dependency graph must be acyclic, or the recursion
					// does not end.
					final long padding_with_this = dn.anchorOffset + padding;
					final long min_with_this = computeMinOffset(dn, padding_with_this);
					result = Math.min(result, min_with_this);
				}
			}
		}
		// At the context's end, the walk continues from its start with the length subtracted. For
		// example, padding 10, length 40 and start anchor offset 5 give a context padding of -30
		// and a direct candidate of -35.
		if (node == nodecontext.end)
		{
			final long length = nodecontext.getLength();
			final DependencyNode start = nodecontext.start;
			final long contextPadding = padding - length;
			// now lets check the container size constraint
			result = Math.min(Math.min(result, computeMinOffset(start, contextPadding)),
					contextPadding - nodecontext.start.anchorOffset);
		}
		return result;
	}

	/**
	 * Compute the maximum constraint for the chain starting with the context's start node
	 *
	 * @param node node we are starting from
	 * @param padding current calculated padding
	 * @return maximum constraint value
	 */
	public final long computeMaxOffset(final DependencyNode node, final long padding)
	{
		final GraphContext nodecontext = node.context;
		if (nodecontext instanceof LayoutRoot) { return padding; }
		final int size = node.dependents.size();
		long result = padding;
		for (int i = 0; i < size; i++)
		{
			final Dependency d = node.dependents.get(i);

			if (d instanceof DependencyNode)
			{
				final DependencyNode dn = (DependencyNode) d;
				if (dn.context != nodecontext)
				{
					final long padding_with_this = dn.anchorOffset + padding;
					final long max_with_this = computeMaxOffset(dn, padding_with_this);
					result = Math.max(result, max_with_this);
				}
			}
		}
		// Mirror of the minimum case: from the start, the walk continues at the end with the
		// length added. For example, padding 10, length 40 and end anchor offset 5 give 50 and 45.
		if (node == nodecontext.start)
		{
			final long length = nodecontext.getLength();
			final DependencyNode end = nodecontext.end;
			final long contextPadding = padding + length;
			// now lets check the container size constraint
			result = Math.max(Math.max(result, computeMaxOffset(end, contextPadding)),
					contextPadding - nodecontext.end.anchorOffset);
		}
		return result;
	}

}
