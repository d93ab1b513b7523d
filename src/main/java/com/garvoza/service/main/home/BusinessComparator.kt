package com.garvoza.service.main.home

import com.garvoza.sdk.repository.pojo.Company

/**
 * Orders a company's businesses by their seq, the order of the home page's tabs.
 */
object BusinessComparator : Comparator<Company.Item> {
    override fun compare(o1: Company.Item, o2: Company.Item) = o1.seq.compareTo(o2.seq)
}
