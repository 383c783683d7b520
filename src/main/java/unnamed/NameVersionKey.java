/*
 * Value key that is equal to another key when both the name and the version match, with a hash
 * built from the same two fields. Both constructors store a non-null version; the boolean
 * constructor stores 1 for true and 0 for false.
 */
package unnamed;

public class NameVersionKey {
    public String name;
    public Long version;

    public NameVersionKey(String name,long version) {
        this.name = name;
        this.version = version;
    }

    public NameVersionKey(String name,boolean IsAdd) {
        this.version= IsAdd ? 1L : 0L;
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof NameVersionKey)) return false;

        NameVersionKey other = (NameVersionKey) obj;

        // A null name on this key throws a NullPointerException here.
        if (!this.name.equals(other.name)) return false;

        if (this.version != null ? !this.version.equals(other.version) : other.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 0;

        // For name "a" (hash 97) and version 1: 0*31+97 = 97, then 97*31+1 = 3008.
        hash = hash * prime + this.name.hashCode();
        hash = hash * prime + (this.version != null ? this.version.hashCode() : 0);

        return hash;
    }
}
