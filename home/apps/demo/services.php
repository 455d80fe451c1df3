<?php
// The app services, reached as PHP globals by their bean names.
$cacheService->set("visits", "1", 60);
echo "<p>cache: " . $cacheService->get("visits") . "</p>\n";
$distributedCacheOpenApi->add("shared", "yes", 60);
echo "<p>distributed cache: " . $distributedCacheOpenApi->get("shared") . "</p>\n";
$datastoreApi->put("motto", "keep it simple");
echo "<p>datastore: " . $datastoreApi->get("motto") . "</p>\n";
$table = $datastoreApi->boundTableOps("people", array());
$table->updateRow("ann", array("city" => "Hangzhou"));
$row = $table->selectRow("ann", array("city"));
echo "<p>datastore row: " . $row["city"] . "</p>\n";
$key = $tfsOpenApi->saveTextFile("stored text");
echo "<p>tfs: " . $tfsOpenApi->getFileText($key) . "</p>\n";
$fileStoreService->saveTextFile("notes of the demo", "notes/today.txt");
echo "<p>file store: " . $fileStoreService->getFileText("notes/today.txt") . "</p>\n";
echo "<p>outside the app: " . ($fileStoreService->saveTextFile("x", "../x.txt") ? "written" : "refused") . "</p>\n";
