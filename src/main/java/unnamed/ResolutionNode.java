/*
 * Holds one integer in a dependency graph and computes it once all its dependencies are resolved.
 * onDependencyResolved first notifies the parent. It then either hands a deferred node to its
 * GraphContext or, given exactly one resolved non-Anchor dependency, calls resolve with that value
 * plus an optional anchor offset. resolve stores the value and notifies the dependents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResolutionNode implements ResolutionListener {
    public int anchorOffset;
    public GraphContext context;
    public int value;
    public ResolutionListener parent = null;
    public boolean deferred = false;
    public boolean processing = false;
    public int mode = 1;
    public int scale = 1;
    public Anchor anchor = null;
    public boolean resolved = false;
    public List<ResolutionListener> dependents = new ArrayList();
    public List<ResolutionNode> dependencies = new ArrayList();

    public ResolutionNode(GraphContext graphContext) {
        this.context = graphContext;
    }

    @Override // unnamed.ResolutionListener
    public void onDependencyResolved(ResolutionListener dependency) {
        Iterator<ResolutionNode> it = this.dependencies.iterator();
        while (it.hasNext()) {
            // Any unresolved dependency ends the pass; a later notification runs the whole check
            // again.
            if (!it.next().resolved) {
                return;
            }
        }
        this.processing = true;
        ResolutionListener dependency2 = this.parent;
        if (dependency2 != null) {
            dependency2.onDependencyResolved(this);
        }
        if (this.deferred) {
            this.context.onDependencyResolved(this);
            return;
        }
        ResolutionNode dependencyNode = null;
        int i = 0;
        for (ResolutionNode dependencyNode2 : this.dependencies) {
            if (!(dependencyNode2 instanceof Anchor)) {
                i++;
                dependencyNode = dependencyNode2;
            }
        }
        // With more than one non-Anchor dependency, i exceeds 1 and the node stays unresolved
        // here.
        if (dependencyNode != null && i == 1 && dependencyNode.resolved) {
            Anchor anchor = this.anchor;
            if (anchor != null) {
                if (!anchor.resolved) {
                    return;
                }
                // Example: scale 1, anchor value 8 and dependency value 100 give anchorOffset 8
                // and a resolved value of 108; a scale of -1 would give 92. An unresolved anchor
                // returns before resolve is called.
                this.anchorOffset = this.scale * anchor.value;
            }
            resolve(dependencyNode.value + this.anchorOffset);
        }
        ResolutionListener dependency3 = this.parent;
        if (dependency3 != null) {
            dependency3.onDependencyResolved(this);
        }
    }

    /**
     * Clears the graph links and resolution flags, but leaves parent, anchor, mode, scale and
     * anchorOffset as they were.
     */
    public void reset() {
        this.dependencies.clear();
        this.dependents.clear();
        this.resolved = false;
        this.value = 0;
        this.processing = false;
        this.deferred = false;
    }

    public void resolve(int i) {
        // Only the first call counts; later calls keep the first value and notify no one.
        if (!this.resolved) {
            this.resolved = true;
            this.value = i;
            for (ResolutionListener dependency : this.dependents) {
                dependency.onDependencyResolved(dependency);
            }
        }
    }

    /**
     * Output has the form name:label(42) <t=2:d=1>, where t counts dependencies and d counts
     * dependents.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.context.transformer.name);
        sb.append(":");
        sb.append(AmountFormatter.toLabel(this.mode));
        sb.append("(");
        sb.append(this.resolved ? Integer.valueOf(this.value) : "unresolved");
        sb.append(") <t=");
        sb.append(this.dependencies.size());
        sb.append(":d=");
        sb.append(this.dependents.size());
        sb.append(">");
        return sb.toString();
    }
}
