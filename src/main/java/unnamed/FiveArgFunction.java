package unnamed;

import kotlin.Function;

/**
 * Function with 5 parameters. The sixth type argument is the return type.
 *
 * @param <P1> first parameter type
 * @param <P2> second parameter type
 * @param <P3> third parameter type
 * @param <P4> fourth parameter type
 * @param <P5> fifth parameter type
 * @param <R> the return type
 */
public interface FiveArgFunction<P1, P2, P3, P4, P5, R> extends Function<R> {

}
