/*
 * Holds one row of a sparse linear system as a singly linked list of (variable id, weight) entries
 * stored in parallel arrays, so entries can be unlinked and slots reused without shifting. Inserts
 * through addWeight and setVariable keep the chain in ascending id order, and every traversal
 * stops at a -1 link or after count steps. Each insert raises the variable's usageCount and calls
 * addToRow; each removal lowers usageCount and calls removeFromRow only when asked. addRow
 * substitutes another row for its variable, scaling that row's entries by the weight it removes.
 */
package unnamed;

import java.util.Arrays;

public class SolverRow implements LinearSystemRow.Row {
    /**
     * Number of live entries; every loop also stops after this many steps.
     */
    public int count;
    /**
     * Length the arrays grow to; starts at 8 and doubles whenever no slot is free.
     */
    public int capacity;
    /**
     * variableIds, nextIndices and weights are indexed by slot: the entry's id (-1 once freed,
     * while never-used slots stay 0), the next slot in the chain (-1 at the end) and the
     * coefficient.
     */
    public int[] variableIds;
    public int[] nextIndices;
    public float[] weights;
    /**
     * First slot in the chain, or -1 when the row is empty.
     */
    public int head;
    /**
     * Until full is set, tail is the highest slot handed out, and the next new slot is tail + 1.
     * Once the arrays have filled, full is true and tail instead records the most recently freed
     * slot, which the next insert tries first.
     */
    public int tail;
    public boolean full;
    /**
     * Row passed to addToRow and removeFromRow as entries come and go; solver's indexedVariables
     * turns a stored id back into a SolverVariable.
     */
    public final LinearSystemRow system;
    public final ComponentProvider solver;

    public SolverRow(LinearSystemRow system, ComponentProvider solver) {
        this.count = 0;
        this.capacity = 8;
        this.variableIds = new int[this.capacity];
        this.nextIndices = new int[this.capacity];
        this.weights = new float[this.capacity];
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.system = system;
        this.solver = solver;
    }

    @Override
    public float getWeightAt(int index) {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            if (i == index) {
                return this.weights[current];
            }

            current = this.nextIndices[current];
            ++i;
        }

        return 0.0F;
    }

    @Override
    public final float getWeight(SolverVariable variable) {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            if (this.variableIds[current] == variable.id) {
                return this.weights[current];
            }

            current = this.nextIndices[current];
            ++i;
        }

        return 0.0F;
    }

    @Override
    public boolean hasVariable(SolverVariable variable) {
        int current = this.head;
        if (current == -1) {
            return false;
        } else {
            int i = 0;

            while(current != -1 && i < this.count) {
                if (this.variableIds[current] == variable.id) {
                    return true;
                }

                current = this.nextIndices[current];
                ++i;
            }

            return false;
        }
    }

    @Override
    public final void clear() {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            // Stored ids index solver.indexedVariables; a null entry there is skipped.
            SolverVariable variable = ((SolverVariable[]) this.solver.indexedVariables)[this.variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(this.system);
            }

            current = this.nextIndices[current];
            ++i;
        }

        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.count = 0;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public final float removeVariable(SolverVariable variable, boolean removeFromRow) {
        int current = this.head;
        if (current == -1) {
            return 0.0F;
        } else {
            int i = 0;
            int previous = -1;

            while(current != -1 && i < this.count) {
                if (this.variableIds[current] == variable.id) {
                    if (current == this.head) {
                        this.head = this.nextIndices[current];
                    } else {
                        this.nextIndices[previous] = this.nextIndices[current];
                    }

                    if (removeFromRow) {
                        variable.removeFromRow(this.system);
                    }
                    --variable.usageCount;
                    --this.count;
                    this.variableIds[current] = -1;
                    // In full mode the freed slot is remembered, so the next insert can take it
                    // without scanning.
                    if (this.full) {
                        this.tail = current;
                    }
                    return this.weights[current];
                }

                int next = this.nextIndices[current];
                ++i;
                previous = current;
                current = next;
            }

            return 0.0F;
        }
    }

    @Override
    public SolverVariable getVariableAt(int index) {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            if (i == index) {
                return ((SolverVariable[]) this.solver.indexedVariables)[this.variableIds[current]];
            }

            current = this.nextIndices[current];
            ++i;
        }

        return null;
    }

    @Override
    public void addWeight(SolverVariable variable, float value, boolean removeFromRow) {
        if (!(value > -0.001F) || !(value < 0.001F)) {
            int current = this.head;
            // Empty row: the entry goes into slot 0 without searching.
            if (current == -1) {
                this.head = 0;
                this.weights[this.head] = value;
                this.variableIds[this.head] = variable.id;
                this.nextIndices[this.head] = -1;
                ++variable.usageCount;
                variable.addToRow(this.system);
                ++this.count;
                if (!this.full) {
                    ++this.tail;
                    if (this.tail >= this.variableIds.length) {
                        this.full = true;
                        this.tail = this.variableIds.length - 1;
                        return;
                    }
                }
            } else {
                int i = 0;
                int previous = -1;

                while(current != -1 && i < this.count) {
                    if (this.variableIds[current] == variable.id) {
                        float sum = this.weights[current] + value;
                        if (sum > -0.001F && sum < 0.001F) {
                            sum = 0.0F;
                        }

                        this.weights[current] = sum;
                        if (sum == 0.0F) {
                            if (current == this.head) {
                                this.head = this.nextIndices[current];
                            } else {
                                this.nextIndices[previous] = this.nextIndices[current];
                            }

                            if (removeFromRow) {
                                variable.removeFromRow(this.system);
                            }

                            if (this.full) {
                                this.tail = current;
                            }

                            --variable.usageCount;
                            --this.count;
                        }

                        return;
                    }

                    // previous ends on the last entry with a smaller id, so the new entry is
                    // linked right after it and ids stay ascending; -1 means it becomes the new
                    // head.
                    if (this.variableIds[current] < variable.id) {
                        previous = current;
                    }

                    current = this.nextIndices[current];
                    ++i;
                }

                // once the arrays were filled, reuse the last freed slot if there is one
                int slot;
                if (this.full) {
                    slot = this.tail;
                    if (this.variableIds[slot] != -1) {
                        slot = this.variableIds.length;
                    }
                } else {
                    slot = this.tail + 1;
                }

                // When no remembered slot is usable but there are fewer live entries than slots,
                // the first slot marked -1 is taken.
                if (slot >= this.variableIds.length && this.count < this.variableIds.length) {
                    for(int j = 0; j < this.variableIds.length; ++j) {
                        if (this.variableIds[j] == -1) {
                            slot = j;
                            break;
                        }
                    }
                }

                // With nothing free, the arrays double and the first new slot is used. With 8 live
                // entries, capacity becomes 16, slot 8 is used, and tail ends at 8 with full
                // cleared.
                if (slot >= this.variableIds.length) {
                    slot = this.variableIds.length;
                    this.capacity *= 2;
                    this.full = false;
                    this.tail = slot - 1;
                    this.weights = Arrays.copyOf(this.weights, this.capacity);
                    this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                    this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
                }

                this.variableIds[slot] = variable.id;
                this.weights[slot] = value;
                if (previous != -1) {
                    this.nextIndices[slot] = this.nextIndices[previous];
                    this.nextIndices[previous] = slot;
                } else {
                    this.nextIndices[slot] = this.head;
                    this.head = slot;
                }

                ++variable.usageCount;
                variable.addToRow(this.system);
                ++this.count;
                if (!this.full) {
                    ++this.tail;
                }

                // Reaching the last index switches to full mode with tail pinned there.
                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                }
            }
        }
    }

    @Override
    public float addRow(LinearSystemRow row, boolean removeFromRow) {
        float weight = this.getWeight(row.variable);
        this.removeVariable(row.variable, removeFromRow);
        LinearSystemRow.Row variables = row.variables;
        int size = variables.size();

        for(int i = 0; i < size; ++i) {
            SolverVariable variable = variables.getVariableAt(i);
            float value = variables.getWeight(variable);
            this.addWeight(variable, value * weight, removeFromRow);
        }

        return weight;
    }

    @Override
    public void divide(float divisor) {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            this.weights[current] /= divisor;
            current = this.nextIndices[current];
            ++i;
        }

    }

    @Override
    public final void setVariable(SolverVariable variable, float value) {
        if (value == 0.0F) {
            this.removeVariable(variable, true);
        } else {
            int current = this.head;
            if (current == -1) {
                this.head = 0;
                this.weights[this.head] = value;
                this.variableIds[this.head] = variable.id;
                this.nextIndices[this.head] = -1;
                ++variable.usageCount;
                variable.addToRow(this.system);
                ++this.count;
                if (!this.full) {
                    ++this.tail;
                    if (this.tail >= this.variableIds.length) {
                        this.full = true;
                        this.tail = this.variableIds.length - 1;
                        return;
                    }
                }
            } else {
                int i = 0;
                int previous = -1;

                while(current != -1 && i < this.count) {
                    if (this.variableIds[current] == variable.id) {
                        this.weights[current] = value;
                        return;
                    }

                    if (this.variableIds[current] < variable.id) {
                        previous = current;
                    }

                    current = this.nextIndices[current];
                    ++i;
                }

                // once the arrays were filled, reuse the last freed slot if there is one
                int slot;
                if (this.full) {
                    slot = this.tail;
                    if (this.variableIds[slot] != -1) {
                        slot = this.variableIds.length;
                    }
                } else {
                    slot = this.tail + 1;
                }

                if (slot >= this.variableIds.length && this.count < this.variableIds.length) {
                    for(int j = 0; j < this.variableIds.length; ++j) {
                        if (this.variableIds[j] == -1) {
                            slot = j;
                            break;
                        }
                    }
                }

                if (slot >= this.variableIds.length) {
                    slot = this.variableIds.length;
                    this.capacity *= 2;
                    this.full = false;
                    this.tail = slot - 1;
                    this.weights = Arrays.copyOf(this.weights, this.capacity);
                    this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                    this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
                }

                this.variableIds[slot] = variable.id;
                this.weights[slot] = value;
                if (previous != -1) {
                    this.nextIndices[slot] = this.nextIndices[previous];
                    this.nextIndices[previous] = slot;
                } else {
                    this.nextIndices[slot] = this.head;
                    this.head = slot;
                }

                ++variable.usageCount;
                variable.addToRow(this.system);
                ++this.count;
                if (!this.full) {
                    ++this.tail;
                }

                // Unlike addWeight, full mode also starts once live entries fill the arrays, even
                // before tail reaches the end.
                if (this.count >= this.variableIds.length) {
                    this.full = true;
                }

                if (this.tail >= this.variableIds.length) {
                    this.full = true;
                    this.tail = this.variableIds.length - 1;
                    return;
                }
            }

        }
    }

    @Override
    public void negate() {
        int current = this.head;
        int i = 0;

        while(current != -1 && i < this.count) {
            this.weights[current] *= -1.0F;
            current = this.nextIndices[current];
            ++i;
        }

    }

    @Override
    public String toString() {
        int current = this.head;
        String result = "";
        int i = 0;

        while(current != -1 && i < this.count) {
            StringBuilder builder = StringBuilders.builderOf(StringBuilders.concat(result, " -> "));
            builder.append(this.weights[current]);
            builder.append(" : ");
            builder = StringBuilders.builderOf(builder.toString());
            builder.append(((SolverVariable[]) this.solver.indexedVariables)[this.variableIds[current]]);
            result = builder.toString();
            current = this.nextIndices[current];
            ++i;
        }

        return result;
    }
}
