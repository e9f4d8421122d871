// Stand-in for DataFixerUpper's DynamicOps (the real library is not available here).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Builds and reads values of one serialized form T (simplified: map keys are strings). */
public interface DynamicOps<T> {

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Map<String, T> map);

    DataResult<Map<String, T>> getMap(T input);
}
