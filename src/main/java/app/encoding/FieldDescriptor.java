/*
 * Describes a named field together with annotation properties, keyed by each annotation's type,
 * and compares descriptors by name and properties. The builder creates its map only on the first
 * addProperty call. build copies that map and wraps it unmodifiable, so later addProperty calls on
 * the same builder don't change descriptors already built. of gives a descriptor with no
 * properties.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

	public static FieldDescriptorBuilder builder(String name) {
		return new FieldDescriptorBuilder(name);
	}

	public static final class FieldDescriptorBuilder {

		private final String name;
		private Map<Class<?>, Object> properties = null;

		FieldDescriptorBuilder(String name) {
			this.name = name;
		}

		public FieldDescriptor build() {
			return new FieldDescriptor(
					name,
					properties == null
							? Collections.emptyMap()
							: Collections.unmodifiableMap(new HashMap<>(properties)));
		}

		public <T extends Annotation> FieldDescriptorBuilder addProperty(
				T property) {
			if (properties == null) {
				properties = new HashMap<>();
			}
			// A second annotation of the same type replaces the first one.
			properties.put(property.annotationType(), property);
			return this;
		}
	}

	public static FieldDescriptor of(String name) {
		return new FieldDescriptor(name, Collections.emptyMap());
	}

	private final String name;
	private final Map<Class<?>, Object> properties;

	private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns null when no annotation of that type was added.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Annotation> T getProperty(Class<T> annotationType) {
		return (T) properties.get(annotationType);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FieldDescriptor)) {
			return false;
		}
		FieldDescriptor that = (FieldDescriptor) o;
		// name must be non-null, or equals and hashCode throw a NullPointerException.
		return name.equals(that.name) && properties.equals(that.properties);
	}

	@Override
	public int hashCode() {
		return 31 * name.hashCode() + properties.hashCode();
	}

	@Override
	public String toString() {
		return "FieldDescriptor{"
				+ "name="
				+ name
				+ ", properties="
				+ properties.values()
				+ "}";
	}
}
