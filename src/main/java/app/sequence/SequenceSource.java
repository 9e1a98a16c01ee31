/*
 * Sequence whose type picks the iterator: type 0 keeps distinct elements of a filtered sequence,
 * type 1 uses a SourceIterator over this object, type 2 maps each element of another sequence, and
 * other types walk a file tree. The constructors fix the type and the meaning of source and
 * function for each case.
 */
package app.sequence;

import kotlin.jvm.internal.Intrinsics;

import app.dispatch.MappingLambda;

import kotlin.jvm.functions.Function1;

import kotlin.io.FilesKt;
import kotlin.io.FileWalkDirection;

import kotlin.sequences.Sequence;
import java.io.File;
import java.util.Iterator;

public final class SequenceSource implements Sequence {

    public final int type;
    public final Object source;
    public final Object function;

    /**
     * The caller chooses the type, so source and function must suit it; for type 0 the function
     * must be a MappingLambda.
     */
    public SequenceSource(Object obj, Function1 obj2, int i) {
        this.type = i;
        this.source = obj;
        this.function = obj2;
    }

    public SequenceSource(File file) {
        this.type = 3;
        this.source = file;
        // Bottom-up walk yields a directory's contents before the directory itself.
        this.function = FileWalkDirection.BOTTOM_UP;
    }

    public SequenceSource(Sequence sequence, Function1 fn) {
        this.type = 2;
        Intrinsics.checkNotNull(sequence, "sequence");
        this.source = sequence;
        this.function = fn;
    }

    @Override
    public Iterator iterator() {
        switch (this.type) {
            case 0:
                // Filters first, then drops elements whose mapped key was already seen.
                return new DistinctIterator(new FilterIterator((FilteredSequence) this.source), (MappingLambda) this.function);
            case 1:
                return new SourceIterator(this);
            case 2:
                return new TransformIterator(this);
            default:
                return FilesKt.walk((File) this.source, (FileWalkDirection) this.function).iterator();
        }
    }
}
