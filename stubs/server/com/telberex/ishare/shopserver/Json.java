/*
 * Turns maps, iterables, object arrays, strings, numbers, booleans and null into JSON text
 * recursively, writes finite whole doubles and floats without a fraction, and writes any other
 * object as its quoted toString.
 */
package com.telberex.ishare.shopserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The shop server's own small JSON writer (JDK only; org.json is the app's, not the server's):
 * Map / List / arrays / String / Number / Boolean / null.
 */
public final class Json {
	private Json() {
	}

	/** The value as JSON text. */
	public static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof String || o instanceof Character) {
			quote(sb, o.toString());
		} else if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				sb.append((long) d);
			} else {
				sb.append(d);
			}
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (o instanceof Iterable) {
			sb.append('[');
			Iterator<?> it = ((Iterable<?>) o).iterator();
			while (it.hasNext()) {
				write(sb, it.next());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else if (o instanceof Object[]) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (Object[]) o) {
				l.add(x);
			}
			write(sb, l);
		} else {
			quote(sb, o.toString());
		}
	}

	static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
