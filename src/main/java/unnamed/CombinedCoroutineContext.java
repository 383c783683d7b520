/*
 * Holds a coroutine context of two or more elements as a chain in which each node adds one element
 * to a left context, and the innermost left is a single element. Lookups walk from the newest
 * element back toward the left, fold visits elements oldest first, and minusKey rebuilds only the
 * part of the chain it has to. Equality and hashing ignore order. For serialization the chain is
 * flattened into an array with ElementCollector and rebuilt by SerializedContext.
 */
package unnamed;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CombinedCoroutineContext implements CoroutineContext, Serializable {
   public final CoroutineContext.Element element;
   public final CoroutineContext left;

   // Serialized as a flat array of its elements
   private final Object writeReplace() {
      int size = this.contextSize();
      final CoroutineContext[] elements = new CoroutineContext[size];
      final IntHolder2 index = new IntHolder2();
      this.fold(Unit.INSTANCE, new ElementCollector(elements, index));
      if (!(index.value == size)) {
         throw new IllegalStateException("Check failed.".toString());
      }
      return new CombinedCoroutineContext.SerializedContext(elements);
   }

   public CombinedCoroutineContext(CoroutineContext left, CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(left, "left");
      Intrinsics.checkNotNullParameter(element, "element");
      this.left = left;
      this.element = element;
   }

   /**
    * Starts at 2 for this node's element and the leaf on the left, then adds one for each further
    * node; for ((A,B),C) the loop reaches node (A,B), counts 3, then finds leaf A and returns 3.
    */
   public final int contextSize() {
      int size = 2;
      CombinedCoroutineContext cur = this;

      while(true) {
         CoroutineContext next = cur.left;
         if (next instanceof CombinedCoroutineContext) {
            cur = (CombinedCoroutineContext)next;
         } else {
            cur = null;
         }

         if (cur == null) {
            return size;
         }

         size++;
      }
   }

   @Override
   public boolean equals(Object other) {
      // Two contexts are equal when they have the same size and every element of this one is
      // found, by its key, equal in the other, in any order.
      if (this != other) {
         if (other instanceof CombinedCoroutineContext) {
            CombinedCoroutineContext that = (CombinedCoroutineContext)other;
            if (that.contextSize() == this.contextSize()) {
               CombinedCoroutineContext cur = this;
               boolean containsAll;

               // every element of this context must be found in the other one
               while(true) {
                  CoroutineContext.Element current = cur.element;
                  if (!Intrinsics.areEqual(that.get(current.getKey()), current)) {
                     containsAll = false;
                     break;
                  }
                  CoroutineContext next = cur.left;
                  if (!(next instanceof CombinedCoroutineContext)) {
                     // The chain ends in a single element, so the left of the last node is cast to
                     // Element.
                     CoroutineContext.Element last = (CoroutineContext.Element)next;
                     containsAll = Intrinsics.areEqual(that.get(last.getKey()), last);
                     break;
                  }
                  cur = (CombinedCoroutineContext)next;
               }

               if (containsAll) {
                  return true;
               }
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      // The left side is folded first, so for ((A,B),C) the result is op(op(op(initial,A),B),C).
      return operation.invoke(this.left.fold(initial, operation), this.element);
   }

   @Override
   public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      CombinedCoroutineContext cur = this;

      while(true) {
         CoroutineContext.Element found = cur.element.get(key);
         if (found != null) {
            return (E)found;
         }

         CoroutineContext next = cur.left;
         if (!(next instanceof CombinedCoroutineContext)) {
            return next.get(key);
         }

         cur = (CombinedCoroutineContext)next;
      }
   }

   @Override
   public int hashCode() {
      // A sum of parts does not depend on order, which matches the order-free equals.
      return this.left.hashCode() + this.element.hashCode();
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      // Removing this node's own element leaves the left as is; otherwise the key is removed from
      // the left, returning this same node if nothing changed, the bare element if the left became
      // empty, or a new node.
      if (this.element.get(key) != null) {
         return this.left;
      } else {
         CoroutineContext newLeft = this.left.minusKey(key);
         return newLeft == this.left ? (CoroutineContext)this :
        	 (newLeft == EmptyCoroutineContext.INSTANCE ? this.element :
        		 (CoroutineContext)(new CombinedCoroutineContext(newLeft, this.element)));
      }
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      return CoroutineContext.DefaultImpls.plus((CoroutineContext)this, context);
   }

   @Override
   public String toString() {
      // Elements joined by ElementToStringFold, giving "[A, B]" for two elements.
      return "[" + (String)this.fold("", ElementToStringFold.instance) + "]";
   }

   public static final class SerializedContext implements Serializable {
      public final CoroutineContext[] elements;
      private static final long serialVersionUID = 0L;

      public SerializedContext(CoroutineContext[] elements) {
         this.elements = elements;
      }

      // Rebuilds the context from its elements
      private final Object readResolve() {
         // Adding elements to the empty context in stored order rebuilds the chain with the same
         // order as before writeReplace.
         CoroutineContext result = EmptyCoroutineContext.INSTANCE;
         for (CoroutineContext element : this.elements) {
            result = result.plus(element);
         }
         return result;
      }
   }
}
