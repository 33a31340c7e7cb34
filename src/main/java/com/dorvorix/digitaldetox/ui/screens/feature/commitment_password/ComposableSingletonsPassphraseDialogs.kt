/*
 * Holds eighteen composable lambdas, each built once when the object is first accessed and then
 * reused by every caller, so a dialog that recomposes passes the same instance instead of
 * allocating a new one. Each field wraps a body object's INSTANCE with composableLambdaInstance,
 * giving it an integer key and false as its tracked flag. Ten fields take only a Composer and an
 * Int, for content slots without a receiver, and eight also take a RowScope, for content composed
 * inside a row scope. No field reads another, so their order carries no meaning.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, untracked composable lambda instances of the passphrase dialogs, each identified by its group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$PassphraseDialogsKt` {

    /**
     * The cast fixes the arity callers invoke: two arguments, the Composer and the Int that
     * Compose passes alongside it. Each key in this object differs from all the others.
     */
    internal val `lambda$1606222626`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1606222626,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$1606222626$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * This is built the same way, but the cast gives it three arguments so the body runs with a
     * RowScope receiver and can use row-only modifiers such as weight.
     */
    internal val `lambda$_607526845`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -607526845,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_607526845$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_287756857`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -287756857,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_287756857$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$_109373223`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -109373223,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_109373223$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$772940911`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        772940911,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$772940911$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$7765403`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        7765403,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$7765403$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$131047069`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        131047069,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$131047069$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$43486497`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        43486497,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$43486497$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$_2042356318`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2042356318,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_2042356318$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * The two shapes are mixed in no particular grouping, so check each field's declared type, not
     * its neighbours, before passing it to a slot.
     */
    internal val `lambda$166768163`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        166768163,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$166768163$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$_1607833710`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1607833710,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_1607833710$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$901730324`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        901730324,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$901730324$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_1639600744`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1639600744,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_1639600744$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$_384818727`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -384818727,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_384818727$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    internal val `lambda$480183026`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        480183026,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$480183026$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1383103604`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1383103604,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$1383103604$1`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$_190170120`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -190170120,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_190170120$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * Like every entry, the body object must match the arity of the cast, here two arguments,
     * because a body that expects a RowScope receiver would fail when invoked through this
     * two-argument type.
     */
    internal val `lambda$_1886193479`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1886193479,
        false,
        `ComposableSingletons$PassphraseDialogsKt$lambda$_1886193479$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
