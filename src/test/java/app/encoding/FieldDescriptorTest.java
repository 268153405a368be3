/*
 * Checks how FieldDescriptor stores properties: lookup by annotation type, a later property of one
 * type overwriting an earlier one, a built descriptor keeping what it had at build time, and
 * equals and hashCode covering the name together with the properties.
 */
package app.encoding;

import org.junit.Test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class FieldDescriptorTest {

    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Other {
    }

    @Tag(1)
    @Other
    static class First {
    }

    @Tag(2)
    static class Second {
    }

    /**
     * Real annotation instances taken by reflection; TAG_1 and TAG_2 share a type and differ only
     * in value, and OTHER is a second type found on First.
     */
    private static final Tag TAG_1 = First.class.getAnnotation(Tag.class);
    private static final Tag TAG_2 = Second.class.getAnnotation(Tag.class);
    private static final Other OTHER = First.class.getAnnotation(Other.class);

    @Test
    public void propertiesAreFoundByAnnotationType() {
        FieldDescriptor field = FieldDescriptor.builder("id").addProperty(TAG_1).addProperty(OTHER).build();
        assertSame(TAG_1, field.getProperty(Tag.class));
        assertSame(OTHER, field.getProperty(Other.class));
        // A type that was never added yields null, both when other properties are present and when
        // the descriptor comes from of with none.
        assertNull(FieldDescriptor.builder("id").addProperty(TAG_1).build().getProperty(Other.class));
        assertNull(FieldDescriptor.of("id").getProperty(Tag.class));
    }

    @Test
    public void secondPropertyOfOneTypeReplacesFirst() {
        FieldDescriptor field = FieldDescriptor.builder("id").addProperty(TAG_1).addProperty(TAG_2).build();
        assertSame(TAG_2, field.getProperty(Tag.class));
    }

    @Test
    public void propertiesAddedAfterBuildDoNotReachBuiltDescriptor() {
        FieldDescriptor.FieldDescriptorBuilder builder = FieldDescriptor.builder("id").addProperty(TAG_1);
        FieldDescriptor built = builder.build();
        // The builder keeps accepting properties after build; TAG_2 and OTHER go only into it, not
        // into built.
        builder.addProperty(TAG_2).addProperty(OTHER);
        assertSame(TAG_1, built.getProperty(Tag.class));
        assertNull(built.getProperty(Other.class));
    }

    @Test
    public void equalityIsOverNameAndProperties() {
        FieldDescriptor field = FieldDescriptor.builder("id").addProperty(TAG_1).build();
        FieldDescriptor same = FieldDescriptor.builder("id").addProperty(TAG_1).build();
        assertEquals(field, same);
        assertEquals(field.hashCode(), same.hashCode());
        // of(name) equals a builder with the same name and no properties.
        assertEquals(FieldDescriptor.of("id"), FieldDescriptor.builder("id").build());

        assertNotEquals(field, FieldDescriptor.builder("name").addProperty(TAG_1).build());
        // Same name and same annotation type but value 2 against 1 is unequal, so properties
        // compare by annotation equality, which includes member values.
        assertNotEquals(field, FieldDescriptor.builder("id").addProperty(TAG_2).build());
        assertNotEquals(field, FieldDescriptor.of("id"));
    }
}
