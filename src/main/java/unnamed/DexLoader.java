/*
 * Contract for turning a dex file on disk and its loaded DexFile into an object, failing with
 * reflection or I/O exceptions.
 */
package unnamed;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface DexLoader {
	Object loadDex(File file, DexFile dexFile) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, IOException;
}
