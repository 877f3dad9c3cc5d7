package com.pritelor.websurveys.view

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.model.Product
import com.pritelor.websurveys.R
import com.pritelor.websurveys.WebSurveysComponent
import com.selbero.azimov.services.AttendeeApi

/**
 * The web surveys screen: a tab per model (its surveys, or its empty state), or one page with the
 * login or error state. Tapping a survey opens its address; the login button signs in, the error
 * button loads again.
 */
class WebSurveysFragment : MVPAzimovFragmentImpl<WebSurveysView, WebSurveysPresenter>(), WebSurveysView {

    private class Message(val image: Drawable, val title: String, val subtitle: String, val buttonTitle: String, val action: () -> Unit)

    private lateinit var tabs: TabLayout
    private lateinit var viewPager: ViewPager
    private var data: List<WebSurveysViewModel> = listOf()
    private var pages: List<WebSurveysViewModel> = listOf()
    private var message: Message? = null

    override fun createPresenter(): WebSurveysPresenter =
        Product.getInstance().getAppComponent(WebSurveysComponent::class.java).createPresenter()

    override fun createView(): WebSurveysView = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web_surveys, container, false)
        tabs = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.view_pager)
        viewPager.adapter = adapter
        tabs.setupWithViewPager(viewPager)
        return view
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.load()
    }

    override fun showLoading() = show(listOf(), null)

    override fun setData(data: List<WebSurveysViewModel>) {
        this.data = data
    }

    override fun showContent() = show(data, null)

    override fun showLogin(image: Drawable, title: String, subtitle: String, buttonTitle: String) =
        show(listOf(), Message(image, title, subtitle, buttonTitle) { AttendeeApi.getInstance().login(requireActivity()) { } })

    override fun showError(image: Drawable, title: String, subtitle: String, buttonTitle: String) =
        show(listOf(), Message(image, title, subtitle, buttonTitle) { presenter.load() })

    private fun show(pages: List<WebSurveysViewModel>, message: Message?) {
        this.pages = pages
        this.message = message
        tabs.visibility = if (pages.isEmpty()) View.GONE else View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    private val adapter = object : PagerAdapter() {
        override fun getCount() = if (message != null) 1 else pages.size

        override fun getPageTitle(position: Int) = pages.getOrNull(position)?.tabTitle

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = layoutInflater.inflate(R.layout.fragment_web_surveys_list, container, false)
            val list = page.findViewById<RecyclerView>(R.id.rv_surveys)
            val empty = page.findViewById<LinearLayout>(R.id.layout_empty)
            val message = message
            val model = pages.getOrNull(position)
            list.visibility = if (model is WebSurveysViewModel.ListModel) View.VISIBLE else View.GONE
            empty.visibility = if (model is WebSurveysViewModel.ListModel) View.GONE else View.VISIBLE
            when {
                message != null -> fillEmpty(empty, message.image, message.title, message.subtitle, message.buttonTitle, message.action)
                model is WebSurveysViewModel.ListModel -> {
                    list.layoutManager = LinearLayoutManager(page.context)
                    list.adapter = SurveysAdapter(model.surveys)
                }
                model is WebSurveysViewModel.EmptyModel -> fillEmpty(empty, model.image, model.title, model.subtitle, null) {}
            }
            container.addView(page)
            return page
        }
    }

    private fun fillEmpty(empty: LinearLayout, image: Drawable, title: String, subtitle: String, buttonTitle: String?, action: () -> Unit) {
        empty.removeAllViews()
        empty.addView(ImageView(empty.context).apply { setImageDrawable(image) })
        empty.addView(TextView(empty.context).apply { text = title })
        empty.addView(TextView(empty.context).apply { text = subtitle })
        if (buttonTitle != null) {
            empty.addView(Button(empty.context).apply {
                text = buttonTitle
                setOnClickListener { action() }
            })
        }
    }

    private inner class SurveysAdapter(private val surveys: List<WebSurveysViewModel.ListModel.Survey>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = surveys.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.web_surveys_list_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val survey = surveys[position].survey
            holder.itemView.findViewById<TextView>(R.id.title).text = survey.title
            holder.itemView.findViewById<View>(R.id.row).setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(survey.url)))
            }
        }
    }
}
