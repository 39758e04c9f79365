/*
 * Fragment type with no members of its own; all its behaviour comes from BaseFragment.
 */
package com.dallatro.smarthomecellphone.unit;

import com.dallatro.smarthomecellphone.model.BaseFragment;

public class EmptyModel extends BaseFragment {
}
