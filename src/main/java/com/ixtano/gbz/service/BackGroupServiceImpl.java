/*
 * A Binder whose getCount implementation is empty.
 */
package com.ixtano.gbz.service;

import android.os.Binder;

public class BackGroupServiceImpl extends Binder implements IBackGroupService {

	@Override
	public void getCount() {
	}
}
