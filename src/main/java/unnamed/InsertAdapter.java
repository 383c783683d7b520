/*
 * Inserts one value per call by letting a subclass bind it to an acquired statement, then
 * executing that statement.
 */
package unnamed;

public abstract class InsertAdapter<T> extends SqlOperation {
    public InsertAdapter(Database database) {
        super(database);
    }

    public abstract void bind(InsertStatement insertStatement, T t);

    public final void insert(T t) {
        InsertStatement insertStatementAcquire = acquire();
        try {
            bind(insertStatementAcquire, t);
            insertStatementAcquire.compiled.executeInsert();
        } catch (Throwable th) {
            release(insertStatementAcquire);
            throw th;
        }
        // Unlock the shared statement once the insert has succeeded
        if (insertStatementAcquire == this.statement) {
            this.lock.set(false);
        }
    }
}
