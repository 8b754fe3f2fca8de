/*
 * Converts between JGit's ObjectId and AnyObjectId and the CommitId and AnyObjectRef types, with
 * ObjectIdRef as the one concrete wrapper. The try methods map JGit's zero id to null. The to
 * methods pass that result through requireNonNull, so they must not be given the zero id. The
 * parse methods assert that the string is a valid id before converting it.
 */
package lannolin;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectIdConverter {

    /**
     * A CommitId is returned as an ObjectId only when it is an ObjectIdRef. Any other
     * implementation raises SmartGitException with the ref in the message.
     */
    public static ObjectId toObjectId(@NotNull CommitId xref) throws SmartGitException {
        if (xref instanceof ObjectIdRef) {
            return (ObjectIdRef) xref;
        } else {
            throw new SmartGitException("Invalid SHA '" + xref + "'.");
        }
    }

    public static boolean isObjectId(@NotNull String identifier) {
        return ObjectId.isId(identifier);
    }

    @NotNull
    public static CommitId parseObjectRef(@NotNull String identifier) {
        // The caller must pass a valid id string, which is asserted here before
        // ObjectId.fromString is called.
        Assertions.check(ObjectId.isId(identifier));
        return toObjectRef(ObjectId.fromString(identifier));
    }

    @Nullable
    public static CommitId tryParseObjectRef(@NotNull String identifier) {
        // This method has the same validity precondition as parseObjectRef but returns null
        // instead of failing when the id is the zero id.
        Assertions.check(ObjectId.isId(identifier));
        return tryObjectRef(ObjectId.fromString(identifier));
    }

    @NotNull
    public static CommitId toObjectRef(@NotNull ObjectId objectId) {
        return (CommitId) Assertions.requireNonNull(tryObjectRef(objectId));
    }

    @Nullable
    public static CommitId tryObjectRef(@NotNull ObjectId objectId) {
        // The zero id yields null, and any other id is wrapped in a new ObjectIdRef.
        return objectId.equals(ObjectId.zeroId()) ? null : new ObjectIdRef(objectId);
    }

    @NotNull
    public static AnyObjectRef toAnyObjectRef(@NotNull AnyObjectId anyObjectId) {
        return (AnyObjectRef) Assertions.requireNonNull(tryAnyObjectRef(anyObjectId));
    }

    @Nullable
    public static AnyObjectRef tryAnyObjectRef(@NotNull AnyObjectId anyObjectId) {
        return anyObjectId.equals(ObjectId.zeroId()) ? null : new ObjectIdRef(anyObjectId);
    }

    @NotNull
    public static AnyObjectRef asAnyObjectRef(@NotNull CommitId ref) throws SmartGitException {
        // This uses the same ObjectIdRef check as toObjectId but hands the ref back typed as
        // AnyObjectRef.
        if (ref instanceof ObjectIdRef) {
            return (AnyObjectRef) ref;
        } else {
            throw new SmartGitException("Invalid SHA '" + ref + "'.");
        }
    }
}
