/*
 * Keeps an optimization goal as a list of variables in ascending id order, each scored by strength
 * slots values[0] to values[8], where a higher slot outranks every lower one. Rows are folded in
 * through addRow, which rewrites member strengths and membership, and pickEnteringVariable reads
 * those strengths to choose the next variable. Membership is mirrored in each variable's inGoal
 * flag, and the candidate field is a cursor that several methods overwrite.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

public class PriorityGoalSolver extends LinearSystemRow {
    public df0[] variables = new df0[128];
    public df0[] sortBuffer = new df0[128];
    public int size = 0;
    public Candidate candidate = new Candidate(this);

    public PriorityGoalSolver(ObjectPool2 pool) {
        super(pool);
    }

    @Override
    public void initialize(df0 variable) {
        // Zeroes the variable's strengths, then sets only the slot at its own index to 1 before
        // adding it to the goal.
        candidate.variable = variable;
        Arrays.fill(variable.values, 0.0f);
        variable.values[variable.index] = 1.0f;
        addVariable(variable);
    }

    @Override
    public df0 pickEnteringVariable(LinearSystemCache system, boolean[] dependencies) {
        // best is the index of the current choice, or -1 while nothing qualifies, in which case
        // null is returned.
        int best = -1;
        outer: for (int i = 0; i < size; i++) {
            df0 candidate = variables[i];
            if (dependencies[candidate.id]) {
                continue;
            }
            this.candidate.variable = candidate;
            if (best == -1) {
                // choose the first candidate whose highest non-zero strength is negative
                for (int j = 8; j >= 0; j--) {
                    float val = this.candidate.variable.values[j];
                    if(val > 0) {
                        continue outer;
                    }
                    if (val < 0) {
                        break;
                    }
                    if (j == 0) {
                        continue outer;
                    }
                }
                best = i;
                continue;
            }
            // keep the candidate whose highest differing strength is lower than the current best
            df0 current = variables[best];
            for (int j = 8; j >= 0; j--) {
                float var = current.values[j];
                float var2 = this.candidate.variable.values[j];
                if(var2 == var) {
                    if (j == 0) {
                        continue outer;
                    }
                    continue;
                }
                if(!(var2 < var)) {
                    continue outer;
                }
                break;
            }
            best = i;
        }
        if (best == -1) {
            return null;
        }
        return variables[best];
    }

    @Override
    public void clear() {
        // Only the count and constant reset; former members keep their inGoal flags.
        size = 0;
        constant = 0;
    }

    @Override
    public void addRow(LinearSystemRow arrayRow, boolean removeVarFromGoal) {
        // A row without a pivot variable leaves the goal unchanged.
        df0 pivot = arrayRow.variable;
        if (pivot == null) {
            return;
        }
        Variables variables = arrayRow.variables;
        int variablesSize = variables.size();
        for (int i = 0; i < variablesSize; i++) {
            final df0 solverVariable = variables.variableAt(i);
            final float value = variables.valueAt(i);
            candidate.variable = solverVariable;
            // stays true when every strength cancels out; a variable outside the goal gets added
            boolean mustRemove = true;
            if(solverVariable.inGoal) {
                for (int j = 0; j < 9; j++) {
                    candidate.variable.values[j] += value * pivot.values[j];
                    // Results within 0.0001 of zero snap to 0, e.g. value 2 times strength 0.00004
                    // gives 0.00008, stored as 0, so rounding noise cannot keep a variable in the
                    // goal.
                    if(Math.abs(candidate.variable.values[j]) < 0.0001f) {
                        candidate.variable.values[j] = 0f;
                    } else {
                        mustRemove = false;
                    }
                }
                if(mustRemove) {
                    removeVariable(candidate.variable);
                }
                // Cleared so the check below does not re-add a variable that is already a member.
                mustRemove = false;
            } else {
                // A variable new to the goal takes the pivot's strengths scaled by value,
                // replacing what it held, and is added even if every scaled strength is zero.
                for (int j = 0; j < 9; j++) {
                    float amount = pivot.values[j];
                    if(amount == 0) {
                        candidate.variable.values[j] = 0;
                    } else {
                        amount *= value;
                        if(Math.abs(amount) < 0.0001f) {
                            amount = 0;
                        }
                        candidate.variable.values[j] = amount;
                    }
                }
            }
            if(mustRemove) {
                addVariable(solverVariable);
            }
            // The goal constant accumulates the row constant weighted by each coefficient.
            constant += arrayRow.constant * value;
        }
        // The pivot leaves the goal once its row has been substituted.
        removeVariable(pivot);
    }

    public final void addVariable(df0 variable) {
        if(size + 1 > variables.length) {
            variables = Arrays.copyOf(variables, variables.length * 2);
            sortBuffer = Arrays.copyOf(variables, variables.length * 2);
        }
        variables[size] = variable;
        size++;
        // Appending keeps id order unless the new id is below the last one; then all entries are
        // re-sorted by id through sortBuffer, e.g. ids 2, 5, 9 plus 4 become 2, 4, 5, 9.
        if(size > 1 && variables[size - 2].id > variable.id) {
            for (int i = 0; i < size; i++) {
                sortBuffer[i] = variables[i];
            }
            Arrays.sort(sortBuffer, 0, size, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    df0 first = (df0)o1;
                    df0 second = (df0)o2;
                    return first.id - second.id;
                }
            });
            for (int i = 0; i < size; i++) {
                variables[i]  = sortBuffer[i];
            }
        }
        variable.inGoal = true;
        variable.addToRow(this);
    }

    public final void removeVariable(df0 variable) {
        // Matches by identity; a variable that is not present leaves size and its inGoal flag
        // unchanged.
        for (int i = 0; i < size; i++) {
            if(variables[i] != variable) {
                continue;
            }
            for(int j = i; j < size - 1; j++) {
                variables[j] = variables[j+1];
            }
            size--;
            variable.inGoal = false;
            return;
        }
    }

    @Override
    public String toString() {
        String ret = "";
        ret += " goal -> (" + constant + ") : ";
        for (int i = 0; i < size; i++) {
            df0 variable = variables[i];
            candidate.variable = variable;
            ret += candidate + " ";
        }
        return ret;
    }

    /**
     * Formats and compares whichever variable it currently points at; the constructor ignores its
     * argument.
     */
    public class Candidate implements Comparable {
        public df0 variable;

        public Candidate(PriorityGoalSolver row) {
        }

        @Override
        public int compareTo(Object o) {
            df0 var = (df0) o;
            return variable.id - var.id;
        }

        @Override
        public String toString() {
            String ret = "[ ";
            if (variable != null) {
                for (int i = 0; i < 9; i++) {
                    ret += variable.values[i] + " ";
                }
            }
            return ret + "] " + variable;
        }
    }
}
