package org.belrenex.learnwise.android.models.batches;

import com.google.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

/**
 * The list starts empty rather than null, and no accessor is declared here.
 */
public class ClosedBatchResponseNetworkModel extends NetworkModel {
    @c_2(a = "data")
    private List<String> data = new ArrayList<>();
}
