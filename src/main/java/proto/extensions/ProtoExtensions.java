/*
 * Declares protobuf extension fields on Kotlin metadata messages and registers them in one call.
 * Ten are repeated Annotation messages, nine of them under field number 150, one each on Class,
 * Constructor, Function, Property, EnumEntry, ValueParameter, Type and TypeParameter. Property
 * also carries Annotation lists at 152 and 153 and a singular Annotation.Argument.Value at 151.
 * Package carries an int32 at 151. registerAllExtensions adds all twelve to a registry; the same
 * registry has to be passed to the parser so these fields are read rather than kept as unknown
 * data.
 */
package proto.extensions;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Protobuf extension fields and their registration in an extension registry.
 */
public abstract class ProtoExtensions {
    /**
     * Singular int32 at 151 on Package; 0 is the value read when the field is absent, and the two
     * nulls mean no message default instance and no enum map, as the type is a plain integer.
     */
    public static final GeneratedMessageLite.GeneratedExtension intExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    ProtoBuf.Package.getDefaultInstance(),
                    0,
                    null,
                    null,
                    151,
                    WireFormat.FieldType.INT32,
                    Integer.class);
    /**
     * Repeated Annotation at 150 on Class; the null enum map fits a message element type, and
     * false sets the field as not packed.
     */
    public static final GeneratedMessageLite.GeneratedExtension firstMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Class.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Same shape as firstMessageExtension on Constructor; reusing 150 works because extensions are
     * told apart by containing message as well as number.
     */
    public static final GeneratedMessageLite.GeneratedExtension
            secondMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Constructor.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Repeated Annotation at 150 on Function.
     */
    public static final GeneratedMessageLite.GeneratedExtension thirdMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Function.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Repeated Annotation at 150 on Property; the other extensions on Property use 151, 152 and
     * 153, so each number keeps its own list.
     */
    public static final GeneratedMessageLite.GeneratedExtension fourthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * fourth, fifth, sixth and single share ProtoBuf.Property.getDefaultInstance() and differ only in number: 150, 152, 153 and
     * 151.
     */
    public static final GeneratedMessageLite.GeneratedExtension fifthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    152,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Third Annotation list on Property, under number 153.
     */
    public static final GeneratedMessageLite.GeneratedExtension sixthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    153,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * The only message field built with newSingularGeneratedExtension, and the only one typed
     * Annotation.Argument.Value rather than Annotation.
     */
    public static final GeneratedMessageLite.GeneratedExtension
            singleMessageExtension =
            GeneratedMessageLite.newSingularGeneratedExtension(
                    ProtoBuf.Property.getDefaultInstance(),
                    ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                    ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                    null,
                    151,
                    WireFormat.FieldType.MESSAGE,
                    ProtoBuf.Annotation.Argument.Value.class);
    /**
     * Repeated Annotation at 150 on EnumEntry.
     */
    public static final GeneratedMessageLite.GeneratedExtension
            seventhMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.EnumEntry.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Repeated Annotation at 150 on ValueParameter.
     */
    public static final GeneratedMessageLite.GeneratedExtension
            eighthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.ValueParameter.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Repeated Annotation at 150 on Type.
     */
    public static final GeneratedMessageLite.GeneratedExtension ninthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.Type.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);
    /**
     * Repeated Annotation at 150 on TypeParameter.
     */
    public static final GeneratedMessageLite.GeneratedExtension
            tenthMessageExtension =
            GeneratedMessageLite.newRepeatedGeneratedExtension(
                    ProtoBuf.TypeParameter.getDefaultInstance(),
                    ProtoBuf.Annotation.getDefaultInstance(),
                    null,
                    150,
                    WireFormat.FieldType.MESSAGE,
                    false,
                    ProtoBuf.Annotation.class);

    /**
     * Every extension here has a distinct pair of containing message and field number, for example
     * Property with 150, 151, 152 and 153, so the order of the add calls does not matter.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
        registry.add(intExtension);
        registry.add(firstMessageExtension);
        registry.add(secondMessageExtension);
        registry.add(thirdMessageExtension);
        registry.add(fourthMessageExtension);
        registry.add(fifthMessageExtension);
        registry.add(sixthMessageExtension);
        registry.add(singleMessageExtension);
        registry.add(seventhMessageExtension);
        registry.add(eighthMessageExtension);
        registry.add(ninthMessageExtension);
        registry.add(tenthMessageExtension);
    }
}
