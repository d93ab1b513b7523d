/*
 * Screen for choosing a contact's name and phone number, which can be typed in, picked from the
 * device contacts, or tapped from a list stored on the server. On creation it wires the views,
 * observes the view model and only then asks it to load the saved list. Confirming sends the name,
 * phone and switch state back to the target fragment and pops this screen. Deleting a row goes
 * through the view model, and the row is removed only when deletePosition reports success.
 */
package com.garvoza.service.zhuanche.contacts

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.tbruyelle.rxpermissions2.RxPermissions
import com.garvoza.sdk.devkit.app.AppFragment
import com.garvoza.sdk.devkit.util.ContactsHelper
import com.garvoza.sdk.devkit.util.SysUtil
import com.garvoza.sdk.devkit.widget.toast.Toastly
import com.garvoza.service.zhuanche.R

class OthersFragment : AppFragment() {
    private lateinit var viewModel: OthersViewModel
    private lateinit var mAdapter: ContactsAdapter
    /**
     * Request code handed to ContactsHelper.getContacts when the contact picker is opened.
     */
    val REQUEST_CONTACTS = 1

    override fun getLayoutResId(): Int {
        return R.layout.zc_fragment_others
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model and its LiveData survive a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(OthersViewModel::class.java)
        requireView().findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title).setText(R.string.zc_others)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener({ fragmentManager?.popBackStack() })
        // setViews must run before observe, because the observers touch the lateinit mAdapter, and
        // a retained view model can deliver its value as soon as observe registers.
        setViews()
        observe()
        viewModel.queryContacts()
    }

    private fun setViews() {
        requireView().findViewById<Button>(R.id.ensure).setOnClickListener({
            val phone = requireView().findViewById<EditText>(R.id.etPhone).text.toString()
            // Only the phone is required; an empty name is still passed back.
            if (!TextUtils.isEmpty(phone)) {
                val intent = Intent()
                intent.putExtra("name", requireView().findViewById<EditText>(R.id.etName).text.toString())
                intent.putExtra("preUse", requireView().findViewById<Switch>(R.id.swbutton).isChecked)
                intent.putExtra("phone", phone)
                // The result is delivered by calling the target's onActivityResult directly, so
                // the caller must have set a target fragment; with none, nothing is delivered but
                // the screen still pops.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                fragmentManager?.popBackStack()
            } else {
                Toastly.e("电话号码为空")
            }
        })

        requireView().findViewById<ImageView>(R.id.contacts).setOnClickListener({
            // On a denied READ_CONTACTS permission the user gets a toast and is sent to this app's
            // settings page instead of the picker.
            RxPermissions(mActivity!!)
                    .request(Manifest.permission.READ_CONTACTS)
                    .subscribe { granted ->
                        if (granted) {
                            ContactsHelper.getContacts(this, REQUEST_CONTACTS)
                        } else {
                            mActivity?.let {
                                Toast.makeText(it, "请开启应用权限", Toast.LENGTH_SHORT).show()
                                SysUtil.toSelfSetting(it)
                            }
                        }
                    }
        })
        mAdapter = ContactsAdapter(R.layout.zc_item_user)
        mAdapter.setOnItemClickListener({ _, data ->
            requireView().findViewById<EditText>(R.id.etName).setText(data.name)
            requireView().findViewById<EditText>(R.id.etPhone).setText(data.phoneNo)
        })
        // The row's id goes to the server, and its position is echoed back so the same row can be
        // removed after a successful delete.
        mAdapter.setOnItemChildClickListener(R.id.del) { position, data, _ ->
            viewModel.delete(position, data.id)
        }
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
    }

    private fun observe() {
        viewModel.contacts.observe(this, Observer { users ->
            if (users != null) {
                // A null value is ignored, leaving the rows already shown.
                mAdapter.resetData(users)
            }
        })
        viewModel.deletePosition.observe(this, Observer { t ->
            if (t == null || t == -1) {
                Toastly.e("删除失败")
            } else {
                // Removes by the position captured at click time, then redraws every row.
                mAdapter.mDatas.removeAt(t)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ContactsHelper.onHandContacts parses the picked contact from the returned intent; when
        // it yields null, the fields keep their current text.
        val contacts = ContactsHelper.onHandContacts(mActivity!!, data)
        if (contacts != null) {
            requireView().findViewById<EditText>(R.id.etName).setText(contacts.name)
            requireView().findViewById<EditText>(R.id.etPhone).setText(contacts.phoneNo)
        }
    }

    companion object {
        fun newInstance(): OthersFragment {
            return OthersFragment()
        }
    }
}
