package unnamed;

import androidx.work.Data;

import java.util.List;

/**
 * An abstraction for merging multiple input {@link Data} objects into a single one.
 */
public abstract class InputMerger {

    /**
     * Public and static so subclasses can log under one shared tag.
     */
    public static final String TAG = Logger2.createTag("InputMerger");

    /**
     * Merges {@code inputs} into a single output {@link Data}.
     *
     * @param inputs All the {@link Data} inputs.
     * @return The merged {@link Data}.
     */
    public abstract Data merge(List<Data> inputs);
}
