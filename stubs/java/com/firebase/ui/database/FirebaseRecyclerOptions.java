// Stand-in for FirebaseUI's FirebaseRecyclerOptions (FirebaseUI is not available here): the query and model class a FirebaseRecyclerAdapter shows.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {

    final Query query;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {

        private Query query;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        /** Each child of query becomes one item, read as modelClass. */
        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /** The adapter listens while owner is started, and stops when it is stopped. */
        @NonNull
        public Builder<T> setLifecycleOwner(@Nullable LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        @NonNull
        public FirebaseRecyclerOptions<T> build() {
            if (query == null) {
                throw new IllegalStateException("Call setQuery before build");
            }
            return new FirebaseRecyclerOptions<>(query, modelClass, owner);
        }
    }
}
